/*
 * Base view group that exposes device-wide scale factors comparing the default display with a 1280
 * by 800 design screen. The factors are computed lazily on the first getter call and then cached
 * in the fields. Subclasses use them to size content such as text.
 */
package com.elterel.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public abstract class AbstractScalableLayout extends ViewGroup {

	/* can be used only after some screen dimensions */
	private float mScreenScaleFactorX, mScreenScaleFactorY;

	/**
	 * Set by computeScreenScaleFactors; after that call the factors are never computed again.
	 */
	private boolean mScreenScaleFactorComputed = false;
	
	private static final boolean DEBUG = false;

	public static final float BASIC_SCREEN_WIDTH = 1280f;

	public static final float BASIC_SCREEN_HEIGHT = 800f;

	private Paint mDebugPaint;
	
	/**
	 * Pairs the longer display side with the design width and the shorter side with the design
	 * height, so the result does not depend on orientation; e.g. 1080 by 1920 gives 1.5 and 1.35.
	 */
	private void computeScreenScaleFactors() {
		
		Display display = ((WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		int width = display.getWidth();
		int height = display.getHeight();
		
		// compute factors
		mScreenScaleFactorX = (float) Math.max(width, height)
				/ BASIC_SCREEN_WIDTH;
		mScreenScaleFactorY = (float) Math.min(width, height)
				/ BASIC_SCREEN_HEIGHT;
		
		mScreenScaleFactorComputed = true;
	
	}
	
	public AbstractScalableLayout(Context context) {
		super(context);
	}

	public AbstractScalableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractScalableLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public float getScreenScaleFactorX() {
		if (!mScreenScaleFactorComputed)
			computeScreenScaleFactors();
		return mScreenScaleFactorX;
	}

	public float getScreenScaleFactorY() {
		if (!mScreenScaleFactorComputed)
			computeScreenScaleFactors();
		return mScreenScaleFactorY;
	}
	
	/**
	 * Smaller of the two factors, used to scale text so it fits on both axes.
	 */
	public float getMinScreenScaleFactor() {
		if (!mScreenScaleFactorComputed)
			computeScreenScaleFactors();
		return Math.min(mScreenScaleFactorX, mScreenScaleFactorY);
	}
	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		return super.drawChild(canvas, child, drawingTime);
	}
	
	
}
