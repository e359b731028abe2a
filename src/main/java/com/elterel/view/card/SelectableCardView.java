/*
 * Draws a single card from bitmaps supplied by a CardContext and sizes itself to the context's
 * card dimensions. It keeps a selected state that can be set only while the view is enabled and is
 * cleared whenever the enabled state changes.
 */
package com.elterel.view.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elterel.common.CardContext;

public class SelectableCardView<Card> extends View {

    private Card mCard = null;
    private boolean mSelected;

    private final CardContext<Card> mCardContext;

    public SelectableCardView(final Context context, final CardContext<Card> cardContext) {
        super(context);
        mCardContext = cardContext;
        setDrawingCacheEnabled(false);
        setWillNotCacheDrawing(true);
    }

    public Card getCard() {
        return mCard;
    }

    public void setCard(final Card card) {
        // This is a reference comparison, so a redraw is requested only when the card actually
        // changes.
        if (mCard != card) {
            mCard = card;
            invalidate();
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        if (isEnabled() != enabled) {
            // Clear the selection whenever the enabled state changes
            mSelected = false;
            super.setEnabled(enabled);
        }
    }

    public void select(final boolean selected) {
        if (!isEnabled()) {
            // Makes no sense to select a disabled card
            return;
        }
        mSelected = selected;
        invalidate();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int desiredWidth = 0;
        int desiredHeight = 0;
        // Without a card context, the desired size is 0 by 0 before the measure specs are applied.
        if (mCardContext != null) {
            desiredWidth = mCardContext.getCardWidth();
            desiredHeight = mCardContext.getCardHeight();
        }
        desiredWidth = resolveSize(desiredWidth, widthMeasureSpec);
        desiredHeight = resolveSize(desiredHeight, heightMeasureSpec);

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (mCardContext == null) {
            return;
        }
        Bitmap bitmap = null;
        // A null card, or one the context reports as not valid, is drawn face down.
        if (mCard != null && mCardContext.isValid(mCard)) {
            bitmap = mCardContext.getCardBitmap(mCard);
        } else {
            bitmap = mCardContext.getCardFaceDown();
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        // When the view is disabled and a disabled overlay exists, that overlay is drawn over the
        // face and ends the drawing, so the selection overlay is skipped.
        if (!isEnabled()) {
            bitmap = mCardContext.getCardDisabled();
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, null);
                return;
            }
        }
        if (mSelected) {
            bitmap = mCardContext.getCardSelection();
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
        }
    }
}
