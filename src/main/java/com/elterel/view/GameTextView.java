/*
 * A text view with centred gravity whose single-argument setTextSize takes pixels, matching the
 * other ScalableFontView widgets.
 */
package com.elterel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.elterel.layout.ScalableFontView;

public class GameTextView extends AppCompatTextView implements ScalableFontView {

	private static final boolean DEBUG = false;

	private Paint mDebugPaint;

	public GameTextView(final Context context) {
		this(context, null, 0);
	}

	@SuppressWarnings("RedundantSuppression")
	public GameTextView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GameTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		// Gravity is set after the super constructor, so it overrides any gravity coming from XML
		// attributes or the style.
		setGravity(Gravity.CENTER);
	}

	@Override
	public void setTextSize(float textSize) {
		// size is given in pixels
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
	}
}
