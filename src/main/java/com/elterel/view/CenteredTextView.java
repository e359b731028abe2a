/*
 * Draws one string centered in the view's padded area with a single Paint, whose size, typeface
 * and color setters each request a redraw. Centering uses the measured glyph bounds rather than
 * the font's line metrics.
 */
package com.elterel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import com.elterel.layout.ScalableFontView;

/**
 * Simple view with centered text with size, font and color, which can be set by
 * hand.
 * 
 */
public class CenteredTextView extends View implements ScalableFontView {
	private final static boolean DEBUG = false;

	private final Paint mPaint;
	private String mText;
	private final Rect mRect;

	public CenteredTextView(Context context) {
		super(context);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mText = "";
		mRect = new Rect();
	}

	@Override
	public void setTextSize(float textSize) {
		mPaint.setTextSize(textSize);
		invalidate();
	}

	public void setTypeface(Typeface typeface) {
		mPaint.setTypeface(typeface);
		invalidate();
	}

	public void setTextColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	public void setText(int resourceId) {
		setText(getResources().getString(resourceId));
	}

	public void setText(String text) {
		// Redraws only when the text actually changes; the field starts as an empty string so
		// equals has a receiver.
		if (!mText.equals(text)) {
			mText = text;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		final int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();

		mPaint.getTextBounds(mText, 0, mText.length(), mRect);
		final int width = mRect.width();
		final int height = mRect.height();
		// Bounds are measured from the baseline origin, so left and top are subtracted; e.g.
		// content 100x50 with bounds left 1, top -12, width 40, height 15 gives x = 30 - 1 = 29
		// and y = 17 + 12 = 29 past the padding.
		final int textX = getPaddingLeft() + (contentWidth - width) / 2 - mRect.left;
		final int textY = getPaddingTop() + (contentHeight - height) / 2 - mRect.top;
		canvas.drawText(mText, textX, textY, mPaint);
	}

	private Paint mDebugPaint;
}
