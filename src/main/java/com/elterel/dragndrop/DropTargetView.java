/*
 * Draws the card-selection bitmap as a card-sized placeholder that marks where a dragged card can
 * be dropped. Its size comes from the card context, or zero when there is none. With the
 * three-argument constructor, its paint alpha switches between full and half opacity as the
 * highlight flag changes.
 */
package com.elterel.dragndrop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.elterel.common.CardContext;

@SuppressLint("ViewConstructor")
public class DropTargetView extends View {
    private final CardContext<?> mCardContext;
    private final Paint mPaint;
    private boolean mHighlighted;

    public DropTargetView(Context context, CardContext<?> cardContext) {
        super(context);

        mCardContext = cardContext;
        setDrawingCacheEnabled(false);
        setWillNotCacheDrawing(true);
        // With no paint, the bitmap is drawn fully opaque and highlighting has no visible effect.
        mPaint = null;
    }

    public DropTargetView(Context context, CardContext<?> cardContext, boolean highlighted) {
        super(context);

        mCardContext = cardContext;
        setDrawingCacheEnabled(false);
        setWillNotCacheDrawing(true);
        mPaint = new Paint();
        mHighlighted = highlighted;
        updateHighlight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w;
        final int h;
        if (mCardContext != null) {
            w = mCardContext.getCardWidth();
            h = mCardContext.getCardHeight();
        } else {
            w = 0;
            h = 0;
        }

        // resolveSize keeps the card size unless the spec limits it: under AT_MOST the smaller
        // value wins, and under EXACTLY the spec size is used.
        int measuredWidth = resolveSize(w, widthMeasureSpec);
        int measuredHeight = resolveSize(h, heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCardContext == null) return;

        Bitmap bitmap = mCardContext.getCardSelection();

        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, mPaint);
        }
    }

    public void setHighlighted(boolean highlighted) {
        // Setting the same value again returns early and skips a redraw.
        if (highlighted == mHighlighted) return;
        mHighlighted = highlighted;
        updateHighlight();
        invalidate();
    }

    private void updateHighlight() {
        if (mPaint == null) return;
        // 0xFF is fully opaque when highlighted; 0x7F is about half opacity otherwise.
        mPaint.setAlpha(mHighlighted ? 0xFF : 0x7F);
    }
}
