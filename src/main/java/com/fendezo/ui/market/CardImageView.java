/*
 * Draws one card bitmap centred in a view sized to the card dimensions held by MarketImageManager,
 * so init must have run before measuring or the view asks for zero size. A selected card is drawn
 * fully opaque and an unselected one through a paint with alpha 64. The bitmap and selection
 * setters invalidate only when the value actually changes.
 */
package com.fendezo.ui.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CardImageView extends View {

    private Bitmap mBitmap;
    private boolean mSelected;
    private final Paint mAlphaPaint = new Paint();

    public CardImageView(Context context) {
        this(context, null, 0);
    }

    public CardImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAlphaPaint.setAlpha(64);
        setWillNotCacheDrawing(true);
    }

    public void setBitmap(Bitmap bitmap) {
        if (mBitmap != bitmap) {
            mBitmap = bitmap;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MarketImageManager.getCardWidth();
        int height = MarketImageManager.getCardHeight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // MarketImageManager.release recycles bitmaps that views may still hold, so a recycled
        // bitmap is skipped instead of drawn.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // Centring uses integer division: a view 200 pixels wide with a 127-pixel card draws
            // at x 36.
            int x = (getWidth() - MarketImageManager.getCardWidth()) / 2;
            int y = (getHeight() - MarketImageManager.getCardHeight()) / 2;
            canvas.drawBitmap(mBitmap, x, y, mSelected ? null : mAlphaPaint);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        if (mSelected != selected) {
            mSelected = selected;
            invalidate();
        }
    }
}
