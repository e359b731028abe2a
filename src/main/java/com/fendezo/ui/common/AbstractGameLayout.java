/*
 * Lays out children from positions and sizes given for a 1280 by 800 design, scaling them to the
 * layout's actual size. onMeasure and onLayout each derive separate horizontal and vertical
 * factors from the current size; fixed sizes are multiplied by them, while FILL_PARENT and
 * WRAP_CONTENT keep their usual meanings. Each child's LayoutParams picks an alignment and a scale
 * mode, and can carry a text size that is scaled when the child is added. disableLayout stops
 * children being measured and placed until enableLayout requests a new pass.
 */
package com.fendezo.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fendezo.ui.common.interfaces.ScalableFontView;

public class AbstractGameLayout extends AbstractScalableLayout {
	private boolean mDisableLayout;
	
	// control layout scaling
	protected float mBasicWidth = BASIC_SCREEN_WIDTH;
	/**
	 * Design size that child values refer to; subclasses may change it to use another reference
	 * size.
	 */
	protected float mBasicHeight = BASIC_SCREEN_HEIGHT;
		
	public static LayoutParams alignCenter(int width, int height) {
		return new LayoutParams(LayoutParams.ALIGN_CENTER, 0, 0, width, height);
	}
	
	public static LayoutParams alignCenterBottom(int width, int height) {
		return new LayoutParams(LayoutParams.ALIGN_CENTER_BOTTOM, 0, 0, width, height);
	}
	
	public static LayoutParams alignCenterHorizontal(int y, int width, int height) {
		return new LayoutParams(LayoutParams.ALIGN_CENTER_HORIZONTAL, 0, y, width, height);
	}
	
	/**
	 * Only this class's LayoutParams pass; for any other type ViewGroup calls
	 * generateLayoutParams(ViewGroup.LayoutParams), which throws, so every child needs these
	 * params.
	 */
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof AbstractGameLayout.LayoutParams;
	}
	
	/**
	 * Also reached when a child is added with no params or through addView(child, width, height),
	 * so those paths throw too.
	 */
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		throw new UnsupportedOperationException("Layout params should be specified explicitly");
	}
	
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}
	
	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		throw new UnsupportedOperationException("Layout params should be specified explicitly");
	}
	
	public AbstractGameLayout(Context context) {
		super(context);
	}

	public AbstractGameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractGameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int specX = MeasureSpec.getMode(widthMeasureSpec);
		int specY = MeasureSpec.getMode(heightMeasureSpec);
		// resolveSize given the spec's own size returns that size in every mode, so the layout
		// always takes the full space offered.
		w = resolveSize(w, widthMeasureSpec);
		h = resolveSize(h, heightMeasureSpec);		
		// While disabled, children keep their earlier measurements, but the layout still reports
		// its own size.
		if (!mDisableLayout) {
			// Example: at 1920 by 1080, scaleX is 1.5 and scaleY 1.35, so a child declared 200 by
			// 100 is measured at 300 by 135.
			float scaleX = w / mBasicWidth;
			float scaleY = h / mBasicHeight;			
			for (int i = 0, count = getChildCount(); i < count; i++) {
				final View child = getChildAt(i);
				if (child.getVisibility() != View.GONE) {
					final LayoutParams lp = (LayoutParams) child.getLayoutParams();
					measureChild(child, makeChildSpec(lp.width, scaleX, w, specX),
							makeChildSpec(lp.height, scaleY, h, specY));
				}
			}
		}
		setMeasuredDimension(w, h);
	}
	
	/**
	 * FILL_PARENT copies the parent's size and mode, WRAP_CONTENT caps the child at the parent's
	 * size unless the parent is unconstrained, and a fixed value is scaled and rounded while
	 * keeping the parent's mode.
	 */
	private static int makeChildSpec(int size, float scale, int parentSize, int parentMode) {
		switch (size) {
		case ViewGroup.LayoutParams.FILL_PARENT:
			return MeasureSpec.makeMeasureSpec(parentSize, parentMode);
		case ViewGroup.LayoutParams.WRAP_CONTENT:
			return MeasureSpec.makeMeasureSpec(parentSize,
					parentMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
		default:
			return MeasureSpec.makeMeasureSpec(Math.round(size * scale), parentMode);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!mDisableLayout) {
			int w = r - l;
			int h = b - t;
			float scaleX = w / mBasicWidth;
			float scaleY = h / mBasicHeight;
			// The smaller factor, used by the proportional modes so children keep their aspect
			// ratio; at 1920 by 1080 it is 1.35.
			float scaleProportional = Math.min(scaleX, scaleY);
			for (int i = 0, count = getChildCount(); i < count; i++) {
				final View child = getChildAt(i);
				if (child.getVisibility() != View.GONE) {
					final LayoutParams lp = (LayoutParams) child.getLayoutParams();
					// calculate self size and position
					int childLeft = 0;
					int childTop = 0;
					int childRight = 0;
					int childBottom = 0;
					int scaledWidth = 0;
					int scaledHeight = 0;
					int scaledX;
					int scaledY;				
					// Box size: FILL_PARENT takes the whole layout, WRAP_CONTENT the size found in
					// onMeasure, and any other value the declared size times that axis's scale.
					switch (lp.width) {
					case ViewGroup.LayoutParams.FILL_PARENT:
						scaledWidth = w;
						break;
					case ViewGroup.LayoutParams.WRAP_CONTENT:
						scaledWidth = child.getMeasuredWidth();
						break;
					default:
						scaledWidth = Math.round(lp.width * scaleX);
						break;
					}
					switch (lp.height) {
					case ViewGroup.LayoutParams.FILL_PARENT:
						scaledHeight = h;
						break;
					case ViewGroup.LayoutParams.WRAP_CONTENT:
						scaledHeight = child.getMeasuredHeight();
						break;
					default:
						scaledHeight = Math.round(lp.height * scaleY);
						break;
					}
					// Centered alignments split the leftover space evenly, CENTER_BOTTOM sets the
					// box flush with the bottom, and ALIGN_REGULAR scales the declared x and y.
					switch (lp.align) {
					case LayoutParams.ALIGN_CENTER:
						// Example: a 300-wide box in a 1920-wide layout gets x = (1920 - 300) / 2
						// = 810.
						scaledX = (w - scaledWidth) / 2;
						scaledY = (h - scaledHeight) / 2;
						break;
					case LayoutParams.ALIGN_CENTER_HORIZONTAL:
						scaledX = (w - scaledWidth) / 2;
						scaledY = Math.round(lp.y * scaleY);
						break;
					case LayoutParams.ALIGN_CENTER_BOTTOM:
						scaledX = (w - scaledWidth) / 2;
						scaledY = h - scaledHeight;
						break;
					default:
						scaledX = Math.round(lp.x * scaleX);
						scaledY = Math.round(lp.y * scaleY);
						break;
					}
					
					// SCALE_ALL fills the computed box; a flag not listed leaves all four edges at
					// 0, giving the child an empty rect at the origin.
					switch (lp.scaleFlag) {
					case LayoutParams.SCALE_ALL:
						childLeft = scaledX;
						childTop = scaledY;
						childRight = childLeft + scaledWidth;
						childBottom = childTop + scaledHeight;
						break;
					// The child takes its declared size times the smaller scale, centered in the
					// box: 200 by 100 at 1920 by 1080 becomes 270 by 135 inside a 300 by 135 box,
					// shifted 15 pixels right.
					case LayoutParams.SCALE_PROPORTIONAL_CENTER: {
							int childWidth = Math.round(lp.width * scaleProportional); 
							int childHeight = Math.round(lp.height * scaleProportional);
							childLeft = scaledX + (scaledWidth - childWidth) / 2;
							childTop = scaledY + (scaledHeight - childHeight) / 2;
							childRight = childLeft + childWidth;
							childBottom = childTop + childHeight;
						} break;
					// Same sizing as above, but the child keeps the box's top edge.
					case LayoutParams.SCALE_PROPORTIONAL_CENTER_TOP: {
							int childWidth = Math.round(lp.width * scaleProportional);
							int childHeight = Math.round(lp.height * scaleProportional);
							childLeft = scaledX + (scaledWidth - childWidth) / 2;
							childTop = scaledY;
							childRight = childLeft + childWidth;
							childBottom = childTop + childHeight;
						} break;
					}			
					// place child by calculated l, t, r, b coordinates
					child.layout(childLeft, childTop, childRight, childBottom);
				}
			}
		}
	}
	
	/**
	 * Scales a preset text size by the display-based factor from AbstractScalableLayout, not by
	 * this layout's size; for example, 24 on a 1200-pixel-high display becomes 36. A text size of
	 * 0 means none was set.
	 */
	private void initView(View child) {
		final LayoutParams lp = (LayoutParams) child.getLayoutParams();
		if (lp != null && lp.textSize != 0 && ScalableFontView.class.isInstance(child))
			((ScalableFontView) child).setTextSize(lp.textSize * getScreenScaleFactorY());
	}

	@Override
	public void addView(View child) {
		// Each overload calls initView after super.addView so the child's params are attached when
		// read.
		super.addView(child);
		initView(child);
	}

	@Override
	public void addView(View child, int index) {
		super.addView(child, index);
		initView(child);
	}

	@Override
	public void addView(View child, int width, int height) {
		super.addView(child, width, height);
		initView(child);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		initView(child);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		initView(child);
	}

	public void disableLayout() {
		mDisableLayout = true;
	}
	
	/**
	 * Re-enabling forces a fresh measure, layout and redraw, since children were not measured or
	 * placed while disabled.
	 */
	public void enableLayout() {
		if (mDisableLayout) {
			mDisableLayout = false;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * The width and height declared here hide the inherited fields, which are set to MATCH_PARENT
	 * and not read by this layout; the XML constructor leaves x, y, width and height at 0.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {		
		public static final int ALIGN_REGULAR = 0;
		public static final int ALIGN_CENTER = 1;
		public static final int ALIGN_CENTER_HORIZONTAL = 2;
		public static final int ALIGN_CENTER_BOTTOM = 3;
		
		public static final int SCALE_ALL = 1;
		public static final int SCALE_PROPORTIONAL_CENTER = 2;
		public static final int SCALE_PROPORTIONAL_CENTER_TOP = 3;

		public int x;
		public int y;
		public int width;
		public int height;		
		public float textSize;
		
		/**
		 * Fixed at construction, while scaleFlag can still change through the chained setters.
		 */
		final int align;
		int scaleFlag = SCALE_ALL;
		
		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			align = ALIGN_REGULAR;
		}
	
		public LayoutParams(int align, int x, int y, int width, int height) {
			super(MATCH_PARENT, MATCH_PARENT);
			this.align = align;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
		
		public LayoutParams(int x, int y, int width, int height) {
			super(MATCH_PARENT, MATCH_PARENT);
			align = ALIGN_REGULAR;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	
		/**
		 * Setters return this so params can be built in one expression, such as alignCenter(200,
		 * 100).scaleProportional().
		 */
		public LayoutParams setTextSize(float text_size) {
			this.textSize = text_size;
			return this;
		}
		
		public LayoutParams scaleProportional() {
			scaleFlag = SCALE_PROPORTIONAL_CENTER;
			return this;
		}
		
		public LayoutParams setScaleFlag(int flag) {
			scaleFlag = flag;
			return this;
		}
	}
}
