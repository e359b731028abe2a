/*
 * Stacks cards in one column, each card one vertical step below the previous one. Selection is
 * shown by shifting a card sideways by the selection offset instead of lifting it. The step is the
 * spare height split over the card count and capped by the vertical overlap limit. The width
 * reserves room for the sideways shift.
 */
package com.elterel.view.card;

import android.view.Gravity;
import android.view.View;

/**
 * {@linkplain CardLayout} that puts cards on a single column. The more cards you have,
 * the smaller margins between cards. Selected cards are shifted horizontally. Allowed
 * gravities are LEFT, RIGHT and CENTER_HORIZONTAL and TOP, BOTTOM and CENTER_VERTICAL.
 */
public class VerticalCardLayout implements CardLayout {

    private static VerticalCardLayout sInstance;

    @Override
    public void repositionCards(final AbstractCardView<?> container, final CardInfo cardInfo,
        final int widthMeasureSpec, final int heightMeasureSpec,
        final ViewPositionSetter positionSetter, final Dimensions dimensions) {
        final int hSize = View.MeasureSpec.getSize(heightMeasureSpec);
        final int cardCount = container.getCardCount();
        final int cardWidth = cardInfo.cardWidth;
        final int cardHeight = cardInfo.cardHeight;
        final int vMargin = (int) (cardHeight * SELECTION_OFFSET);
        // Selected cards shift sideways by the same amount that the other layouts lift them.
        final int hMargin = vMargin;

        // x of an unselected (lMargin) and of a selected (rMargin) card
        int lMargin = 0;
        int rMargin = hMargin;
        int margin = 0;

        // The width includes the shift so that a selected card stays inside the view; an empty
        // view is one card wide.
        int w = cardCount > 0 ? cardWidth + hMargin : cardWidth;
        // The vertical step is the height left after one card, split over count - 1 steps; for
        // example, hSize 400, cardHeight 100 and 4 cards give 100 before the cap. With one card or
        // none, the step is 0.
        margin = cardCount - 1 > 0 ? (hSize - cardHeight) / (cardCount - 1) : 0;
        margin = Math.min(margin, (int) (cardHeight * CARD_VERT_OVERLAP_MAX));
        // The height runs to the bottom of the last card: its top plus its full height.
        int h = cardCount > 0 ? (cardCount - 1) * margin + cardHeight : cardHeight;

        final int width = View.resolveSize(w, widthMeasureSpec);
        final int height = View.resolveSize(h, heightMeasureSpec);

        boolean isEmptyView = false;

        {
            final int wSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
            final int hSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            isEmptyView = wSpecMode == View.MeasureSpec.UNSPECIFIED
                || hSpecMode == View.MeasureSpec.UNSPECIFIED;
        }

        if (!isEmptyView) {
            final int count = container.getChildCount();
            if (count > 0) {
                final int hGravity = container.getHorizontalGravity();
                final int vGravity = container.getVerticalGravity();
                int y = 0;
                switch (hGravity) {

                case Gravity.CENTER_HORIZONTAL:
                    // With centre gravity, the column of width w is centred and selected cards
                    // move right from there.
                    lMargin = (width - w) / 2;
                    rMargin = lMargin + hMargin;
                    break;

                case Gravity.RIGHT:
                    // With right gravity, unselected cards touch the right edge and selected ones
                    // move left into the room reserved in w.
                    lMargin = width - cardWidth;
                    rMargin = lMargin - hMargin;
                    break;

                default:
                    break;
                }
                // Top gravity keeps y at 0.
                switch (vGravity) {
                case Gravity.CENTER_VERTICAL:
                    y = (height - h) / 2;
                    break;

                case Gravity.BOTTOM:
                    y = height - h;
                    break;
                }
                for (int i = 0; i < count; i++) {
                    final View v = container.getChildAt(i);
                    final AbstractCardView.LayoutParams params = (AbstractCardView.LayoutParams) v.getLayoutParams();
                    final int x = params.isSelected ? rMargin : lMargin;

                    if (positionSetter != null && v.getVisibility() == View.VISIBLE) {
                        positionSetter.setViewPosition(v, x, y);
                    } else {
                        params.x = x;
                        params.y = y;
                    }
                    // Every child, visible or not, moves y on by one step, so hidden cards still
                    // take a slot.
                    y += margin;
                }
            }
        }
        if (dimensions != null) {
            dimensions.width = width;
            dimensions.height = height;
        }
    }

    public static VerticalCardLayout getInstance() {
        if (sInstance == null) {
            sInstance = new VerticalCardLayout();
        }
        return sInstance;
    }
}
