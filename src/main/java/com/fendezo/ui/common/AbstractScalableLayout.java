/*
 * Base ViewGroup that relates the device display to a fixed 1280 by 800 design size. The two
 * ratios between them are computed on first request from the default display and kept for the life
 * of the view; AbstractGameLayout uses the vertical one to scale text sizes.
 */
package com.fendezo.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public abstract class AbstractScalableLayout extends ViewGroup {
	private static final boolean DEBUG = false;
	
	// constant size in pixels, for which layouts are defined
	protected static final float BASIC_SCREEN_WIDTH = 1280;
	protected static final float BASIC_SCREEN_HEIGHT = 800;
	
	private float mScreenScaleFactorX;
	private float mScreenScaleFactorY;
	/**
	 * Set once computeScreenScaleFactors has run, so the display is queried only on the first
	 * request.
	 */
	private boolean mScreenScaleFactorComputed;
	private Paint mDebugPaint;
	
	public AbstractScalableLayout(Context context) {
		super(context);
	}

	public AbstractScalableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractScalableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Uses the whole display size, not this view's size. Example: a 1920 by 1200 display gives 1.5
	 * on both axes, and 1280 by 720 gives 1.0 and 0.9.
	 */
	private void computeScreenScaleFactors() {
		final WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		mScreenScaleFactorX = display.getWidth() / BASIC_SCREEN_WIDTH;
		mScreenScaleFactorY = display.getHeight() / BASIC_SCREEN_HEIGHT;
		mScreenScaleFactorComputed = true;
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
	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		final boolean canvasClipped = super.drawChild(canvas, child, drawingTime);
		return canvasClipped;
	}
}
