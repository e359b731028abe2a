/*
 * Decodes images from streams at stored size in ARGB_8888 and resizes them to a requested size by
 * drawing onto a new bitmap with filtering and anti-aliasing. One Canvas, Paint and pair of Rects
 * are reused across calls, so an instance keeps state between them and calls on one instance must
 * not overlap. Whenever a resized copy is made, the decoded source is recycled.
 */
package com.fendezo.ui.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader {
	private final BitmapFactory.Options mOptions = new BitmapFactory.Options();
	private final Canvas mCanvas;
	private final Paint mPaint;
	private final Rect mSrcRect;
	private final Rect mDestRect;

	public BitmapLoader() {
		mOptions.inDither = false;
		// With no density scaling or dithering on decode, the source keeps its stored pixel size
		// until it is resized here.
		mOptions.inScaled = false;
		mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		mCanvas = new Canvas();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		mSrcRect = new Rect();
		mDestRect = new Rect();
	}
	
	public Bitmap loadScaledExactly(InputStream stream, int w, int h) throws IOException {
		final Bitmap sourceBitmap = BitmapFactory.decodeStream(stream, null, mOptions);
		Bitmap resultBitmap;
		if (sourceBitmap.getWidth() != w || sourceBitmap.getHeight() != h) {
			// Only right and bottom are ever written, so left and top stay 0 and each rect spans
			// its whole bitmap.
			mSrcRect.right = sourceBitmap.getWidth();
			mSrcRect.bottom = sourceBitmap.getHeight();
			mDestRect.right = w;
			mDestRect.bottom = h;
			resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas.setBitmap(resultBitmap);
			mCanvas.drawBitmap(sourceBitmap, mSrcRect, mDestRect, mPaint);
			sourceBitmap.recycle();
		} else
			resultBitmap = sourceBitmap;
		return resultBitmap;
	}
	
	public BitmapDrawable loadScaledFitHeight(InputStream stream, int h) {
		final Bitmap sourceBitmap = BitmapFactory.decodeStream(stream, null, mOptions);
		Bitmap resultBitmap;
		BitmapDrawable result;
		if (sourceBitmap.getHeight() == h)
			result = new BitmapDrawable(PrefApplication.getInstance().getResources(), sourceBitmap);
		else {
			// Width follows the height ratio to keep the aspect; a 300 by 200 image fitted to 100
			// high becomes 150 by 100.
			final float scale = (float) h / sourceBitmap.getHeight();
			final int w = Math.round(sourceBitmap.getWidth() * scale);
			resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas.setBitmap(resultBitmap);
			mSrcRect.right = sourceBitmap.getWidth();
			mSrcRect.bottom = sourceBitmap.getHeight();
			mDestRect.right = w;
			mDestRect.bottom = h;
			mCanvas.drawBitmap(sourceBitmap, mSrcRect, mDestRect, mPaint);
			sourceBitmap.recycle();
			result = new BitmapDrawable(PrefApplication.getInstance().getResources(), resultBitmap);
		}
		return result;
	}
}
