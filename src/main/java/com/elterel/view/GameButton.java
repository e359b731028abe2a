/*
 * A button made of a ViewGroup that holds one AppCompatTextView, centred, with horizontal and
 * vertical margins that grow and shrink with the text size. XML attributes set the text, font and
 * colour when the button is constructed. setTextSize rescales the margins against the reference
 * size in AbstractGameLayout.LayoutParams and requests layout, and onMeasure then adds those
 * margins around the child. A repeat performClick within 500 ms is ignored.
 */
package com.elterel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.elterel.R;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.layout.ScalableFontView;

public class GameButton extends ViewGroup implements ScalableFontView {

	private static final boolean DEBUG = false;
	private static final int PADDING_X = 20;
	private static final int PADDING_Y = 10;

	private final AppCompatTextView mTextView;
	private int mPaddingX;
	private int mPaddingY;
	private boolean mDisableClicks;
	private Paint mDebugPaint;

	public GameButton(final Context context) {
		this(context, null, 0);
	}

	@SuppressWarnings("RedundantSuppression")
	public GameButton(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GameButton(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.mTextView = new AppCompatTextView(context);
		addView(this.mTextView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Only attributes actually present are visited, so any that are missing leave the child's
		// defaults; the font is loaded from its resource id.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GameButton, defStyle, 0);
		final int indexCount = a.getIndexCount();
		for (int i = 0; i < indexCount; i++) {
			final int attr = a.getIndex(i);
			if (attr == R.styleable.GameButton_text) setText(a.getText(attr));
			else if (attr == R.styleable.GameButton_font) setTypeface(ResourcesCompat.getFont(context, a.getResourceId(attr, 0)));
			else if (attr == R.styleable.GameButton_text_color) setTextColor(a.getColor(attr, 0));
		}
		a.recycle();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// The child is measured against this view's own specs before the margins are added. A
		// 100x40 child with margins 20 and 10 asks for 140x60, and resolveSize then limits that to
		// what the spec allows.
		measureChild(this.mTextView, widthMeasureSpec, heightMeasureSpec);

		int width = this.mTextView.getMeasuredWidth() + this.mPaddingX * 2;
		int height = this.mTextView.getMeasuredHeight() + this.mPaddingY * 2;

		width = resolveSize(width, widthMeasureSpec);
		height = resolveSize(height, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		final int measuredWidth = this.mTextView.getMeasuredWidth();
		final int measuredHeight = this.mTextView.getMeasuredHeight();

		// The child is centred in this view's bounds; if the child is larger than the view, x or y
		// becomes negative.
		final int x = (right - left - measuredWidth) / 2;
		final int y = (bottom - top - measuredHeight) / 2;
		this.mTextView.layout(x, y, x + measuredWidth, y + measuredHeight);
	}

	public final void setText(final int resId) {
		this.mTextView.setText(resId);
	}

	public final void setText(final CharSequence text) {
		this.mTextView.setText(text);
	}

	public void setTextColor(final int color) {
		this.mTextView.setTextColor(color);
	}

	@Override
	public void setTextSize(final float textSize) {
		// size is given in pixels
		this.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		final ViewGroup.LayoutParams layoutParams = getLayoutParams();
		if (AbstractGameLayout.LayoutParams.class.isInstance(layoutParams)) {
			// The margins follow the ratio of the new size to the reference size: a reference of
			// 20 and a new size of 30 give 1.5, so the margins become 30 and 15. If the layout
			// params are of another type, the margins keep their earlier values, which start at 0.
			final float coefficient = textSize / ((AbstractGameLayout.LayoutParams) layoutParams).textSize;

			this.mPaddingX = Math.round(coefficient * GameButton.PADDING_X);
			this.mPaddingY = Math.round(coefficient * GameButton.PADDING_Y);
		}

		requestLayout();
		invalidate();
	}

	public void setTypeface(final Typeface typeface) {
		this.mTextView.setTypeface(typeface);
	}

	public void setSuit(final Drawable drawable) {
		// The drawable is shown to the right of the text at its intrinsic size.
		this.mTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(final Drawable d) {
		super.setBackgroundDrawable(d);
		// Setting a background can apply the drawable's own padding; clearing it keeps the spacing
		// controlled only by mPaddingX and mPaddingY.
		setPadding(0, 0, 0, 0);
	}

	@Override
	protected boolean drawChild(final Canvas canvas, final View child, final long drawingTime) {
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	public boolean performClick() {
		// The flag is set before the click goes through and cleared by a task posted 500 ms later;
		// any click in between returns false and the click listener is not run.
		if (this.mDisableClicks) return false;

		this.mDisableClicks = true;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				GameButton.this.mDisableClicks = false;
			}
		}, 500);
		return super.performClick();
	}

	public void setSingleLine(final boolean singleLine) {
		this.mTextView.setSingleLine(singleLine);
	}

}
