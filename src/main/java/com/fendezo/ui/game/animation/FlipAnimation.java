/*
 * Rotates an ImageView about its vertical axis through half a turn and swaps to the second bitmap
 * at the midpoint, so the card appears to turn over. The pivot is half the smaller width and
 * height of the two bitmaps. The Camera is created in initialize, so applyTransformation depends
 * on initialize having run first.
 */
package com.fendezo.ui.game.animation;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class FlipAnimation extends Animation {

	private int centerX, centerY;
	private ImageView view;
	private Camera camera;
	private Bitmap toBitmap;
	private boolean swapped;
	private boolean flipCCV;

	public FlipAnimation(ImageView view, Bitmap from, Bitmap to, boolean flipCCV) {
		this.view = view;
		this.toBitmap = to;
		this.flipCCV = flipCCV;
		centerX = Math.min(from.getWidth(), to.getWidth()) / 2;
		centerY = Math.min(from.getHeight(), to.getHeight()) / 2;
		view.setImageBitmap(from);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The angle runs from 0 to 180 over the animation; from 0.5 on, 180 is subtracted, so 0.75
		// gives 135 - 180 = -45 and the new image is never drawn mirrored.
		float degrees = (float) Math.toDegrees(Math.PI * interpolatedTime);
		if (interpolatedTime >= 0.5f) {
			degrees -= 180;
			// The swap happens once, on the first frame at or past the midpoint.
			if (!swapped) {
				view.setImageBitmap(toBitmap);
				swapped = true;
			}
		}
		// Negating the angle turns the card the other way around the same axis.
		if (flipCCV) {
			degrees = -degrees;
		}
		Matrix matrix = t.getMatrix();
		Matrix camMatrix = new Matrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(camMatrix);
		camera.restore();
		// Shifts the pivot to the origin, applies the rotation, then shifts back, so the turn
		// happens around the card's middle.
		matrix.preTranslate(-centerX, -centerY);
		matrix.setConcat(camMatrix, matrix);
		matrix.postTranslate(centerX, centerY);
	}
}
