/*
 * Implements a view group that lays children out on a fixed design canvas (1280 by 800 by default,
 * or the basic_width and basic_height attributes) and stretches it to the layout's real size. Each
 * child carries AbstractGameLayout.LayoutParams giving a design-space position, size, alignment
 * and scale mode. onMeasure gives every visible child an exact size scaled per axis, and onLayout
 * uses the same per-axis factors to place it, or the smaller factor for aspect-keeping modes.
 * Every addView override also scales a ScalableFontView's text by the screen factor from
 * AbstractScalableLayout, and disableLayout and enableLayout can pause the child pass.
 */
package com.elterel.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.elterel.R;
import com.elterel.activity.AbstractGameActivity;

/**
 * This LayoutManager behaves like AbsoluteLayout witch scale and align
 * 
 */
public class AbstractGameLayout extends AbstractScalableLayout {

	/**
	 * Size of the design canvas that all child coordinates refer to; each axis factor is real size
	 * divided by this, e.g. 1920 / 1280 = 1.5.
	 */
	protected float mBasicWidth, mBasicHeight;

	/**
	 * While true, onMeasure still sets this layout's own size but skips measuring children, and
	 * onLayout returns without placing them.
	 */
	private boolean mDisableLayout;

	// //////////////////////////////////////////////////////////////
	// LayoutParams

	public static class LayoutParams extends ViewGroup.LayoutParams {

		final static int ALIGN_REGULAR = 0; // x, y - top left

		final static int ALIGN_CENTER = 1;

		final static int ALIGN_CENTER_HORIZONTAL = 2;

		final static int ALIGN_CENTER_BOTTOM = 3;

		final static int ALIGN_LEFT_BOTTOM = 4;

		final static int ALIGN_RIGHT_BOTTOM = 5;

		/**
		 * Chooses how x and y are read in onLayout: ALIGN_CENTER ignores both,
		 * ALIGN_CENTER_HORIZONTAL ignores x, and the bottom modes treat y as the child's bottom
		 * edge.
		 */
		final int align;

		public final static int SCALE_ALL = 1;

		public final static int SCALE_PROPORTIONAL_CENTER = 2;

		public final static int SCALE_PROPORTIONAL_CENTER_TOP = 3;

		public final static int SCALE_PROPORTIONAL_LEFT_TOP = 4;

		public final static int SCALE_PROPORTIONAL_RIGHT_TOP = 5;

		/**
		 * SCALE_ALL stretches each axis on its own; the proportional modes use the smaller axis
		 * factor to keep the design aspect ratio; any other value ends with zero right and bottom
		 * edges.
		 */
		int scaleFlag = SCALE_ALL;

		/**
		 * Position in design-canvas units, scaled by the per-axis factors at layout time.
		 */
		public int x, y;

		/**
		 * Design-space size; MATCH_PARENT and WRAP_CONTENT are also accepted and handled
		 * separately in onLayout.
		 */
		public int originalWidth, originalHeight;

		/**
		 * Design-space text size; 0 means initView leaves the child's text size alone.
		 */
		public float textSize;

		/**
		 * Built from XML attributes of the child; every value that is absent defaults to regular
		 * alignment, SCALE_ALL and zero.
		 */
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);

			TypedArray a = c.obtainStyledAttributes(attrs,
					R.styleable.AbstractGameLayout_Layout);

			align = a.getInt(
					R.styleable.AbstractGameLayout_Layout_layout_align,
					ALIGN_REGULAR);
			scaleFlag = a.getInt(
					R.styleable.AbstractGameLayout_Layout_layout_scale_flag,
					SCALE_ALL);
			x = a.getInt(
					R.styleable.AbstractGameLayout_Layout_layout_original_x, 0);
			y = a.getInt(
					R.styleable.AbstractGameLayout_Layout_layout_original_y, 0);
			originalWidth = a
					.getInt(R.styleable.AbstractGameLayout_Layout_layout_original_width,
							0);
			originalHeight = a
					.getInt(R.styleable.AbstractGameLayout_Layout_layout_original_height,
							0);

			// Read as an integer, so a fractional size in XML is truncated before it is stored.
			textSize = a.getInt(
					R.styleable.AbstractGameLayout_Layout_layout_text_size, 0);

			a.recycle();

			// call base method with a valid value, we'll recompute them on parent
			width = originalWidth >= 0 ? MATCH_PARENT : originalWidth;
			// The base width and height become MATCH_PARENT for concrete sizes so that
			// measureChild treats the exact spec from onMeasure as a fixed size; the negative
			// special values pass through unchanged.
			height = originalHeight >= 0 ? MATCH_PARENT : originalHeight;

		}

		// this constructor taking into account possible align

		public LayoutParams(int align, int x, int y, int originalWidth,
				int originalHeight) {

			super((originalWidth >= 0 ? MATCH_PARENT : originalWidth),
					(originalHeight >= 0 ? MATCH_PARENT : originalHeight));
			this.align = align;
			this.x = x;
			this.y = y;
			this.originalWidth = originalWidth;
			this.originalHeight = originalHeight;

		}

		public LayoutParams(int x, int y, int originalWidth, int originalHeight) {

			super((originalWidth >= 0 ? MATCH_PARENT : originalWidth),
					(originalHeight >= 0 ? MATCH_PARENT : originalHeight));
			this.align = ALIGN_REGULAR;
			this.x = x;
			this.y = y;
			this.originalWidth = originalWidth;
			this.originalHeight = originalHeight;

		}

		public LayoutParams setTextSize(float textSize) {
			this.textSize = textSize;
			return this;
		}

		public LayoutParams scaleProportional() {
			this.scaleFlag = SCALE_PROPORTIONAL_CENTER;
			return this;
		}

		public LayoutParams setScaleFlag(int flag) {
			this.scaleFlag = flag;
			return this;
		}
	}

	// /////////////////////////////////////////////////////////////
	// LayoutParams methods

	public static AbstractGameLayout.LayoutParams alignCenterHorizontal(
			int y, int originalWidth, int originalHeight) {

		// x is passed as 0 because ALIGN_CENTER_HORIZONTAL centres the child and never reads x.
		AbstractGameLayout.LayoutParams layoutParams = new AbstractGameLayout.LayoutParams(
				AbstractGameLayout.LayoutParams.ALIGN_CENTER_HORIZONTAL, 0, y,
				originalWidth, originalHeight);
		return layoutParams;
	}

	public static AbstractGameLayout.LayoutParams alignCenter(
			int originalWidth, int originalHeight) {

		AbstractGameLayout.LayoutParams layoutParams = new AbstractGameLayout.LayoutParams(
				AbstractGameLayout.LayoutParams.ALIGN_CENTER, 0, 0,
				originalWidth, originalHeight);
		return layoutParams;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// Layout methods

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Children must carry this class's params; anything else makes the framework call the
		// generateLayoutParams overload below, which throws.
		return p instanceof AbstractGameLayout.LayoutParams;
	}

	/**
	 * Adding a child without params throws, so each child has to supply explicit design-space
	 * geometry.
	 */
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		throw new UnsupportedOperationException(
				"Layout params must be specified explicitly");
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new AbstractGameLayout.LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(
			android.view.ViewGroup.LayoutParams p) {
		throw new UnsupportedOperationException(
				"Layout params must be specified explicitly");
	}

	/**
	 * Uses the default design canvas because there are no attributes to read.
	 */
	public AbstractGameLayout(Context context) {
		super(context);

		mBasicWidth = BASIC_SCREEN_WIDTH;
		mBasicHeight = BASIC_SCREEN_HEIGHT;
	}

	public AbstractGameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AbstractGameLayout(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AbstractGameLayout, style, 0);

		// Attribute values are read as integers, so the design canvas can only have whole-number
		// dimensions.
		mBasicWidth = (float) a.getInt(
				R.styleable.AbstractGameLayout_basic_width,
				(int) BASIC_SCREEN_WIDTH);

		mBasicHeight = (float) a.getInt(
				R.styleable.AbstractGameLayout_basic_height,
				(int) BASIC_SCREEN_HEIGHT);

		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// compute dimensions of this layout
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		// The requested size is passed back in as the desired size, so this layout always takes
		// all the space its spec allows.
		int width = resolveSize(w, widthMeasureSpec);
		int height = resolveSize(h, heightMeasureSpec);

		if (!mDisableLayout) {

			float scaleX = (float) width / mBasicWidth;
			float scaleY = (float) height / mBasicHeight;

			// Measure own children
			int count = getChildCount();
			for (int i = 0; i < count; i++) {

				View child = getChildAt(i);
				if (child.getVisibility() == GONE)
					continue;

				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				// A concrete design width becomes pixels with the horizontal factor; a negative
				// value stands for the full layout width. E.g. 200 at factor 1.5 gives 300.
				int childMeasuredWidth = lp.originalWidth >= 0 ? Math
						.round((float) lp.originalWidth * scaleX) : width;

				int childMeasuredHeight = lp.originalHeight >= 0 ? Math
						.round((float) lp.originalHeight * scaleY) : height;

				int widthSpec = MeasureSpec.makeMeasureSpec(
						childMeasuredWidth, MeasureSpec.EXACTLY);
				int heightSpec = MeasureSpec.makeMeasureSpec(
						childMeasuredHeight, MeasureSpec.EXACTLY);

				// The framework's measureChild takes these as parent specs and also subtracts this
				// layout's padding from them.
				measureChild(child, widthSpec, heightSpec);
			}
		}

		// Set even when children are skipped, so the layout keeps a valid size while layout is
		// disabled.
		setMeasuredDimension(width, height);

	}

	/**
	 * Derives the factors from the bounds assigned to it, not from the measured size, and then
	 * places each visible child in three steps: scaled size, aligned origin, and final edges
	 * chosen by scaleFlag.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		if (mDisableLayout)
			return;

		int measuredWidth = (right - left), measuredHeight = (bottom - top);
		float scaleX = (float) measuredWidth / mBasicWidth;
		float scaleY = (float) measuredHeight / mBasicHeight;
		// Factor shared by both axes in the proportional modes; with factors 1.5 and 1.35 it is
		// 1.35, so the child keeps its design aspect ratio.
		float scaleXY = Math.min(scaleX, scaleY);

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;

			LayoutParams p = (LayoutParams) child.getLayoutParams();

			int childScaledWidth, childScaledHeight;
			// WRAP_CONTENT takes whatever size the child reported in onMeasure; MATCH_PARENT fills
			// the whole layout.
			switch (p.originalWidth) {
			case LayoutParams.MATCH_PARENT:
				childScaledWidth = measuredWidth;
				break;
			case LayoutParams.WRAP_CONTENT:
				childScaledWidth = child.getMeasuredWidth();
				break;
			default:
				childScaledWidth = Math.round((float) p.originalWidth * scaleX);
			}

			switch (p.originalHeight) {
			case LayoutParams.MATCH_PARENT:
				childScaledHeight = measuredHeight;
				break;
			case LayoutParams.WRAP_CONTENT:
				childScaledHeight = child.getMeasuredHeight();
				break;
			default:
				childScaledHeight = Math
						.round((float) p.originalHeight * scaleY);
			}

			int childLeft, childTop;

			switch (p.align) {

			case AbstractGameLayout.LayoutParams.ALIGN_CENTER_HORIZONTAL:
				childLeft = (measuredWidth - childScaledWidth) / 2;
				childTop = Math.round((float) p.y * scaleY);
				break;
			case AbstractGameLayout.LayoutParams.ALIGN_CENTER:
				childLeft = (measuredWidth - childScaledWidth) / 2;
				childTop = (measuredHeight - childScaledHeight) / 2;
				break;
			case AbstractGameLayout.LayoutParams.ALIGN_CENTER_BOTTOM:
				childLeft = (measuredWidth - childScaledWidth) / 2;
				childTop = measuredHeight - childScaledHeight;
				break;
			case AbstractGameLayout.LayoutParams.ALIGN_RIGHT_BOTTOM:
				// x and y mark the child's bottom-right corner, so the scaled size is subtracted
				// from both.
				childLeft = Math.round((float) p.x * scaleX) - childScaledWidth;
				childTop = Math.round((float) p.y * scaleY) - childScaledHeight;
				break;
			case AbstractGameLayout.LayoutParams.ALIGN_LEFT_BOTTOM:
				childLeft = Math.round((float) p.x * scaleX);
				childTop = Math.round((float) p.y * scaleY) - childScaledHeight;
				break;
			default:
				childLeft = Math.round((float) p.x * scaleX);
				childTop = Math.round((float) p.y * scaleY);
			}

			int scaleFlag = p.scaleFlag;
			int childRight = 0, childBottom = 0;

			switch (scaleFlag) {

			case LayoutParams.SCALE_PROPORTIONAL_CENTER:
				// Fits the proportional box inside the stretched box and centres it. E.g. design
				// 200 by 100 at factors 1.5 and 1.35 gives a box of 300 by 135 and a fitted size
				// of 270 by 135, so the left edge moves right by 15 and the top stays put.
				int pWidth = Math.round((float) p.originalWidth * scaleXY);
				int pHeight = Math.round((float) p.originalHeight * scaleXY);
				// compute new coordinates
				childLeft += (childScaledWidth - pWidth) / 2;
				childTop += (childScaledHeight - pHeight) / 2;
				childRight = childLeft + pWidth;
				childBottom = childTop + pHeight;
				break;
			// Centres horizontally only; the top stays at the aligned position.
			case LayoutParams.SCALE_PROPORTIONAL_CENTER_TOP:
				pWidth = Math.round((float) p.originalWidth * scaleXY);
				pHeight = Math.round((float) p.originalHeight * scaleXY);
				// compute new coordinates
				childLeft += (childScaledWidth - pWidth) / 2;
				childRight = childLeft + pWidth;
				childBottom = childTop + pHeight;
				break;
			case LayoutParams.SCALE_PROPORTIONAL_LEFT_TOP:
				pWidth = Math.round((float) p.originalWidth * scaleXY);
				pHeight = Math.round((float) p.originalHeight * scaleXY);
				// compute new coordinates
				childRight = childLeft + pWidth;
				childBottom = childTop + pHeight;
				break;
			// Pushes the fitted box against the right edge of the stretched box.
			case LayoutParams.SCALE_PROPORTIONAL_RIGHT_TOP:
				pWidth = Math.round((float) p.originalWidth * scaleXY);
				pHeight = Math.round((float) p.originalHeight * scaleXY);
				// compute new coordinates
				childLeft += childScaledWidth - pWidth;
				childRight = childLeft + pWidth;
				childBottom = childTop + pHeight;
				break;
			case LayoutParams.SCALE_ALL:
				childRight = childLeft + childScaledWidth;
				childBottom = childTop + childScaledHeight;
				break;
			default:
				// unknown scale flag collapses the child
				childLeft = 0;
				childTop = 0;
				break;

			}

			child.layout(childLeft, childTop, childRight, childBottom);

		}

	}

	/**
	 * Every addView overload runs initView after the framework has attached the child, so the
	 * params are already in place.
	 */
	@Override
	public void addView(View child) {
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

	/**
	 * Scales the design text size by the smaller screen factor, e.g. 30 at factors 1.5 and 1.35
	 * becomes 40.5; views with params of another type throw a ClassCastException here.
	 */
	private void initView(View view) {
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		if (params == null)
			return;

		if (params.textSize != 0 && ScalableFontView.class.isInstance(view))
			((ScalableFontView) view).setTextSize(params.textSize
					* getMinScreenScaleFactor());
	}

	/**
	 * Only sets the flag; the next measure and layout pass then leaves the children as they are.
	 */
	public void disableLayout() {
		mDisableLayout = true;
	}

	/**
	 * Does nothing if layout is already on; otherwise it asks for a new pass so that children
	 * placed while disabled are measured and positioned again.
	 */
	public void enableLayout() {
		if (!mDisableLayout)
			return;

		mDisableLayout = false;
		requestLayout();
		invalidate();
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// Helper methods

	public final static int[] getViewPosition(View vw) {
		return getViewPosition(vw, null);
	}

	/**
	 * Adds up left and top offsets from the view through its ancestors, stopping before the
	 * activity's root layout, so the result is relative to that root; a caller-supplied array is
	 * filled in to avoid allocating one.
	 */
	public final static int[] getViewPosition(View vw, int[] xy) {
		if (xy == null)
			xy = new int[2];

		// try to get root view
		ViewGroup root = vw.getContext() instanceof AbstractGameActivity
				? ((AbstractGameActivity) vw.getContext()).getRootLayout()
				: null;

		xy[0] = vw.getLeft();
		xy[1] = vw.getTop();
		ViewParent parent = vw.getParent();

		// Also stops at a parent that is not a View, such as the view hierarchy root, when no
		// activity root layout is found.
		while (parent != null && parent instanceof View && parent != root) {
			View pvw = (View) parent;
			xy[0] += pvw.getLeft();
			xy[1] += pvw.getTop();
			parent = pvw.getParent();

			// Leaves out the root layout's own offset, so coordinates stay inside the root.
			if (parent == root) {
				break;
			}
		}
		return xy;
	}
}
