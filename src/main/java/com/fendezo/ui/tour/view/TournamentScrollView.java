/*
 * Shows city tiles in a horizontally scrolling row over a background that scrolls in proportion to
 * the row. The inner Content builds one TournamentLevelView per city, lays them side by side and
 * vertically centred, and forwards tile clicks through onLevelSelected to the listener set here.
 * When both a background and a shadow are set, onDraw paints a slice of the background with the
 * screen's aspect ratio and full background height, then the shadow over it, and onScrollChanged
 * moves that slice by the same fraction as the scroll. Bitmaps passed to setBackgrounds and the
 * city icons handed to the tiles are recycled when replaced or when release runs.
 */
package com.fendezo.ui.tour.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.elterel.layout.AbstractScalableLayout;
import com.fendezo.ui.tour.City;
import com.fendezo.ui.tour.CityManager;

public class TournamentScrollView extends HorizontalScrollView {
    private final Content mContent;
    private Bitmap mBackgroundBitmap;
    private Bitmap mShadowBitmap;
    /**
     * True only when both bitmaps exist; drawing, size updates and scroll tracking are all skipped
     * otherwise.
     */
    private boolean mBackgroundSet;
    /**
     * Left edge, in background bitmap pixels, of the slice drawn in onDraw.
     */
    private int mBackgroundLeft;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mSourceWidth;
    private int mSourceHeight;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Last horizontal scroll position; onDraw shifts the paint rectangle by it so the background
     * covers the visible part of the scrolled content.
     */
    private int mLeft;
    private final Rect mBackgroundSourceRect;
    private final Rect mPaintRect;
    private Rect mShadowRect;
    private OnClickListener mLevelSelectedListener;

    public TournamentScrollView(Context context) {
        super(context);

        mPaint.setFilterBitmap(true);

        mBackgroundSourceRect = new Rect();
        mPaintRect = new Rect();

        // A ViewGroup skips onDraw by default, which would leave the background unpainted.
        setWillNotDraw(false);

        setHorizontalScrollBarEnabled(false);

        mContent = new Content(getContext());
        addView(mContent);

    }

    public void setCities(CityManager cityManager, SparseArray<Bitmap> cityIcons) {
        mContent.setCities(cityManager, cityIcons);
    }

    public void refresh() {
        mContent.refresh();
    }

    public void release() {
        // Null bitmaps recycle the current background and shadow and turn background drawing off.
        setBackgrounds(null, null);
        mContent.release();
    }

    /**
     * Recycles the bitmaps being replaced, so callers hand over ownership of what they pass in.
     */
    public void setBackgrounds(Bitmap background, Bitmap shadow) {
        final Bitmap oldBackground = mBackgroundBitmap;
        mBackgroundBitmap = background;
        if (oldBackground != null) {
            oldBackground.recycle();
        }

        final Bitmap oldShadow = mShadowBitmap;
        mShadowBitmap = shadow;
        if (oldShadow != null) {
            oldShadow.recycle();
        }

        // is background & shadow exists
        mBackgroundSet = mBackgroundBitmap != null && mShadowBitmap != null;

        if (mBackgroundSet) {

            // The whole shadow bitmap is stretched over the same screen rectangle as the
            // background slice.
            mShadowRect = new Rect(0, 0, mShadowBitmap.getWidth(), mShadowBitmap.getHeight());

            // Uses the current screen size; if the view has not been sized yet, onSizeChanged
            // recomputes it.
            updateSize();

            postInvalidate();
        }
    }


    void onLevelSelected(View view) {
        if (mLevelSelectedListener != null) {
            mLevelSelectedListener.onClick(view);
        }
    }

    public void setLevelSelectedListener(OnClickListener l) {
        mLevelSelectedListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mScreenWidth = w;
        mScreenHeight = h;

        if (mBackgroundSet) {
            updateSize();
        }
    }

    /**
     * Picks a source slice with the full background height and the screen's aspect ratio. Example:
     * a 2000x600 background on a 1280x720 view gives scale 600/720 and a source width of
     * round(1066.67) = 1067.
     */
    private void updateSize() {
        mSourceHeight = mBackgroundBitmap.getHeight();
        final float scale = (float) mSourceHeight / mScreenHeight;
        mSourceWidth = Math.round(mScreenWidth * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBackgroundSet) {
            // setup drawRect
            mBackgroundSourceRect.set(0, 0, mSourceWidth, mSourceHeight);
            if (mBackgroundLeft != 0) {
                mBackgroundSourceRect.offset(mBackgroundLeft, 0);
            }

            mPaintRect.set(0, 0, mScreenWidth, mScreenHeight);
            // The canvas here is in content coordinates, so offsetting by the scroll keeps the
            // background on the visible area.
            if (mLeft != 0) {
                mPaintRect.offset(mLeft, 0);
            }

            canvas.drawBitmap(mBackgroundBitmap, mBackgroundSourceRect, mPaintRect, mPaint);
            canvas.drawBitmap(mShadowBitmap, mShadowRect, mPaintRect, mPaint);
        }

        // Children are drawn afterwards by dispatchDraw, so the tiles appear over the background.
        super.onDraw(canvas);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (mBackgroundSet) {

            mLeft = l;
            // Fraction of the scroll range, from 0 at the left end to 1 at the right. Example:
            // content 3000, screen 1280 and scroll 860 give 0.5; with background width 2000 and
            // source width 1067 the slice starts at (int)(0.5 * 933) = 466.
            final float offsetX = ((float) mLeft / (mContent.getMeasuredWidth() - mScreenWidth));

            mBackgroundLeft = (int) (offsetX * (mBackgroundBitmap.getWidth() - mSourceWidth));
        }
    }

    public int getScrollPos() {
        return mLeft;
    }

    public void setScrollPos(int scrollPos) {
        // Skips scrollTo when the requested position equals the recorded one.
        if (scrollPos != mLeft) {
            scrollTo(scrollPos, 0);
        }
    }

    /**
     * Holds the tiles in one row and reports their clicks to the enclosing scroll view.
     */
    private static class Content extends AbstractScalableLayout implements OnClickListener {
        public Content(Context context) {
            super(context);
        }

        public void setCities(CityManager cityManager, SparseArray<Bitmap> cityIcons) {
            // The smaller screen factor keeps every tile's proportions and fits it on both axes.
            final float scale = Math.min(getScreenScaleFactorX(), getScreenScaleFactorY());

            for (int i = 0; i < cityManager.count(); i++) {
                final City city = cityManager.get(i);

                final TournamentLevelView view = new TournamentLevelView(getContext());
                view.setCity(city);
                view.setScale(scale);
                view.setEnabled(city.isAvailable());
                view.setOnClickListener(this);
                // The icon at the same index as the city is used, and the tile then owns and later
                // recycles it.
                view.setCityImage(cityIcons.get(i));

                addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        public void release() {
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final TournamentLevelView view = (TournamentLevelView) getChildAt(i);
                // Setting null makes each tile recycle its bitmap.
                view.setCityImage(null);
            }
        }

        public void refresh() {
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final TournamentLevelView view = (TournamentLevelView) getChildAt(i);
                // Re-reads each city's availability so the overlays match it after it has changed.
                view.setEnabled(view.getCity().isAvailable());
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            final int count = getChildCount();

            int desiredWidth = 0;
            int desiredHeight = 0;

            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);

                measureChild(child, widthMeasureSpec, heightMeasureSpec);

                // Width is the sum of all tiles and height the tallest, matching the single row
                // built in onLayout.
                desiredWidth += child.getMeasuredWidth();
                desiredHeight = Math.max(desiredHeight, child.getMeasuredHeight());
            }

            desiredWidth = resolveSize(desiredWidth, widthMeasureSpec);
            desiredHeight = resolveSize(desiredHeight, heightMeasureSpec);
            setMeasuredDimension(desiredWidth, desiredHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            final int count = getChildCount();

            final int height = b - t;
            int offsetX = 0;

            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);

                // just adjust Y. Keep X
                final int offsetY = (height - child.getMeasuredHeight()) / 2;

                child.layout(offsetX, offsetY,
                        offsetX + child.getMeasuredWidth(),
                        offsetY + child.getMeasuredHeight());

                // Tiles sit edge to edge with no gap between them.
                offsetX += child.getMeasuredWidth();
            }
        }

        /**
         * Content is only created and added by TournamentScrollView, so its parent is always that
         * view and the cast holds.
         */
        @Override
        public void onClick(View v) {
            ((TournamentScrollView) getParent()).onLevelSelected(v);
        }
    }
}
