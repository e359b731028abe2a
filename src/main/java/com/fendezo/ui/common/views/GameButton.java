/*
 * A button built as a ViewGroup holding one TextView, which is centred inside padding that grows
 * and shrinks with the text size. onMeasure sizes the button as the text plus padding on each
 * side, and onLayout centres the text within whatever bounds it receives. The setters pass through
 * to the TextView and request a fresh layout wherever the text's size can change. performClick
 * ignores further clicks for half a second after one goes through.
 */
package com.fendezo.ui.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendezo.core.cards.Suit;
import com.fendezo.ui.common.AbstractGameLayout;
import com.fendezo.ui.common.CardManager;
import com.fendezo.ui.common.interfaces.ScalableFontView;

public class GameButton extends ViewGroup implements ScalableFontView {

	private static final boolean DEBUG = false;

	private static final int PADDING_X = 20;
	private static final int PADDING_Y = 10;

	private final TextView mTextView;
	/**
	 * Padding is applied on both sides of the text. It stays zero until setTextSize runs while the
	 * layout params are AbstractGameLayout params.
	 */
	private int mPaddingX, mPaddingY;

	private boolean mDisableClicks;

	private Paint mDebugPaint;

	public GameButton(Context context) {
		super(context);

		mTextView = new TextView(context);
		addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChild(mTextView, widthMeasureSpec, heightMeasureSpec);

		// Padding counts twice, once per side: a 100x40 text with 20/10 padding measures 140x60
		// before resolveSize applies the parent's constraint.
		int width = mTextView.getMeasuredWidth() + 2 * mPaddingX;
		int height = mTextView.getMeasuredHeight() + 2 * mPaddingY;
		setMeasuredDimension(
				resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int textWidth = mTextView.getMeasuredWidth();
		int textHeight = mTextView.getMeasuredHeight();
		// If the button gets less room than the text, x or y goes negative and the text overflows
		// both edges equally.
		int x = (width - textWidth) / 2;
		int y = (height - textHeight) / 2;
		mTextView.layout(x, y, x + textWidth, y + textHeight);
	}

	public final void setText(int resid) {
		mTextView.setText(resid);
		requestLayout();
		invalidate();
	}

	public final void setText(CharSequence text) {
		mTextView.setText(text);
		requestLayout();
		invalidate();
	}

	public void setTextColor(int color) {
		mTextView.setTextColor(color);
	}

	public void setTextSize(float size) {
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		// Padding scales by the ratio of the new size to the params' base textSize: a base of 20
		// and a new size of 30 give k = 1.5, so padding becomes 30 by 15. Without such params the
		// padding keeps its last value.
		if (AbstractGameLayout.LayoutParams.class.isInstance(getLayoutParams())) {
			AbstractGameLayout.LayoutParams params = (AbstractGameLayout.LayoutParams) getLayoutParams();
			float k = size / params.textSize;
			mPaddingX = Math.round(PADDING_X * k);
			mPaddingY = Math.round(PADDING_Y * k);
		}
		requestLayout();
		invalidate();
	}

	public void setTypeface(Typeface tf) {
		mTextView.setTypeface(tf);
		requestLayout();
		invalidate();
	}

	public void setSuit(Suit suit) {
		Drawable suitImage = CardManager.getSuitDrawable(suit);
		// The suit image sits to the right of the text and widens the TextView's measured size, so
		// a relayout is needed.
		mTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, suitImage, null);
		requestLayout();
		invalidate();
	}

	/**
	 * Assigning a background drawable can apply that drawable's own padding to the view, so
	 * padding is reset to zero afterwards; spacing comes from mPaddingX and mPaddingY instead.
	 */
	@Override public void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);
		// ONLY DO THIS AFTER THE BACKGROUND DRAWABLE IS ASSIGNED!
		setPadding(0, 0, 0, 0);
	}

	@Override protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		return more;
	}

	/**
	 * The flag set here is cleared by a runnable posted 500 ms later, so a repeat click inside
	 * that window returns false without reaching the click listener.
	 */
	@Override public boolean performClick() {
		if (mDisableClicks) {
			return false;
		} else {
			mDisableClicks = true;
			postDelayed(new Runnable() {
				@Override public void run() {
					mDisableClicks = false;
				}
			}, 500);
			return super.performClick();
		}
	}

	public void setSingleLine(boolean singleLine) {
		mTextView.setSingleLine(singleLine);
	}

}
