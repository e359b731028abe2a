/*
 * Turns a MovingCard about the vertical axis through its center. fromBitmap is shown for the first
 * half of the animation and toBitmap from the midpoint on, with rotation clockwise or
 * counterclockwise as chosen.
 */
package com.elterel.animation;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private final Camera mCamera = new Camera();
    private final MovingCard mView;
    private final Bitmap mToBitmap;
    private final Matrix mCameraMatrix = new Matrix();
    private final int mCenterX, mCenterY;
    private final boolean mFlipCCV;
    private boolean mSwapped;

    public FlipAnimation(MovingCard view, Bitmap fromBitmap, Bitmap toBitmap, boolean ccv) {
        super();
        view.setBitmap(fromBitmap);
        mView = view;
        mToBitmap = toBitmap;
        mFlipCCV = ccv;
        // The center is half the smaller size of the two bitmaps; for example, 100x140 and 98x140
        // give 49,70.
        mCenterX = Math.min(fromBitmap.getWidth(), toBitmap.getWidth()) / 2;
        mCenterY = Math.min(fromBitmap.getHeight(), toBitmap.getHeight()) / 2;
    }

    @Override
    protected void applyTransformation(float relativeTime, Transformation transformation) {
        // The angle climbs from 0 to 180 degrees, and past halfway it is shifted by -180, so 0.25
        // gives 45 and 0.75 gives -45. This keeps the new face from being drawn mirrored.
        float rotateY = (float) Math.toDegrees(relativeTime * Math.PI);
        if(relativeTime >= 0.5f) {
            rotateY -= 180;
            // The bitmap is swapped only once, on the first frame at or past half time.
            if(!mSwapped) {
                mView.setBitmap(mToBitmap);
                mSwapped = true;
            }
        }
        if(mFlipCCV)
            rotateY = -rotateY;
        final Matrix matrix = transformation.getMatrix();
        mCamera.save();
        mCamera.rotateY(rotateY);
        mCamera.getMatrix(mCameraMatrix);
        mCamera.restore();
        // Moving the center to the origin, applying the camera rotation and moving back turns the
        // card about its center instead of its top-left corner.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.setConcat(mCameraMatrix, matrix);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
