/*
 * Measures card views and positions them in a grid. When the container is open, each group gets
 * its own row and cards take their column from the layout params; when it is closed, every card
 * sits on one row by index. The spacing between columns and rows shrinks to fit the measure spec
 * and is capped by the overlap limits. One selection offset of height is kept above the cards, and
 * selected cards are raised by that amount. Positions go to the position setter for visible
 * children and into the params otherwise, and the resolved size goes into dimensions.
 */
package com.elterel.view.card;

import android.view.Gravity;
import android.view.View;

/**
 * {@linkplain CardLayout} that puts cards on as many lines as needed. The more cards you have, the
 * smaller margins between cards. Allowed gravities are LEFT, RIGHT and CENTER_HORIZONTAL and
 * TOP, BOTTOM and CENTER_VERTICAL.
 */
public class MultiLineCardLayout implements CardLayout {

    private static MultiLineCardLayout sInstance;

    @Override
    public void repositionCards(final AbstractCardView<?> container, final CardInfo cardInfo,
        final int widthMeasureSpec, final int heightMeasureSpec,
        final ViewPositionSetter positionSetter, final Dimensions dimensions) {
        final int wSize = View.MeasureSpec.getSize(widthMeasureSpec);
        final int hSize = View.MeasureSpec.getSize(heightMeasureSpec);
        final int cardCount = container.getCardCount();
        final int groupCount = cardInfo.getGroupCount();
        final int cardWidth = cardInfo.cardWidth;
        final int cardHeight = cardInfo.cardHeight;
        // This height is kept free above the cards so that a selected card can be lifted by it
        // without leaving the view.
        final int vMargin = (int) (cardHeight * SELECTION_OFFSET);
        int hMarginAdd = 0;
        int vMarginAdd = 0;

        final int maxLineWidth = cardInfo.getMaxGroupSize();

        final boolean isOpen = container.isOpen();

        int w = cardWidth;
        int h = cardHeight;
        if (cardCount > 0) {
            // an open view shows one line per group, a closed one puts all cards on one line
            final int cols = isOpen ? Math.min(cardCount, maxLineWidth) : cardCount;
            // The horizontal step between card left edges is the width left after one card, split
            // over cols - 1 steps; for example, wSize 500, cardWidth 100 and 5 cols give (500 -
            // 100) / 4 = 100 before the cap. One column needs no step, and an unspecified width
            // starts at Integer.MAX_VALUE so that only the cap applies.
            hMarginAdd = cols - 1 <= 0 ? 0
                : View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED
                    ? Integer.MAX_VALUE : (wSize - cardWidth) / (cols - 1);
            hMarginAdd = Math.min(hMarginAdd, (int) (cardWidth * CARD_HORZ_OVERLAP_MAX));
            w += (cols - 1) * hMarginAdd;

            final int rows = isOpen ? groupCount : 1;
            // Rows are split the same way, except that the selection offset is also taken from the
            // available height; with one row the step is 0.
            vMarginAdd = rows - 1 > 0 ? (hSize - vMargin - cardHeight) / (rows - 1) : 0;
            vMarginAdd = Math.min(vMarginAdd, (int) (cardHeight * CARD_VERT_OVERLAP_MAX));
            h += (rows - 1) * vMarginAdd;
        }

        final int width = View.resolveSize(w, widthMeasureSpec);
        final int height = View.resolveSize(h + vMargin, heightMeasureSpec);

        boolean isEmptyView = false;

        {
            final int wSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
            final int hSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            // When either spec is unspecified, only the size is reported and no child is
            // positioned.
            isEmptyView = wSpecMode == View.MeasureSpec.UNSPECIFIED
                || hSpecMode == View.MeasureSpec.UNSPECIFIED;
        }

        if (!isEmptyView) {
            final int count = container.getChildCount();
            if (count > 0) {
                final int hGravity = container.getHorizontalGravity();
                final int vGravity = container.getVerticalGravity();
                int row = 0; // row of a current card
                int top = 0;
                switch (vGravity) {

                case Gravity.BOTTOM:
                    top = height - h;
                    break;

                case Gravity.CENTER_VERTICAL:
                    // Centres the cards within the height left below the reserved offset, then
                    // moves them under that band.
                    top = ((height - h - vMargin) / 2) + vMargin;
                    break;

                default:
                    top = vMargin;
                    break;
                }
                for (int i = 0; i < count; i++) {
                    final View v = container.getChildAt(i);
                    final AbstractCardView.LayoutParams params = (AbstractCardView.LayoutParams) v.getLayoutParams();
                    int ti = 0;
                    int tx = 0;
                    int x = 0;
                    // In a closed view, row stays 0 for every card, because the row is read from
                    // params only when the view is open.
                    if (isOpen) {
                        // Right gravity uses the reversed column or index, which the mirroring
                        // below measures from the right edge.
                        tx = hGravity == Gravity.RIGHT ? params.reversedCol : params.col;
                        row = params.row;
                        x = tx * hMarginAdd;
                    } else {
                        ti = hGravity == Gravity.RIGHT ? params.reversedIndex : params.index;
                        x = ti * hMarginAdd;
                    }
                    int y = top + row * vMarginAdd;

                    if (params.isSelected) {
                        // Selected cards move up by the selection offset into the reserved band.
                        y -= vMargin;
                    }
                    switch (hGravity) {
                    case Gravity.CENTER_HORIZONTAL:
                        x = ((width - w) / 2) + x;
                        break;

                    case Gravity.RIGHT:
                        // Here x is the offset from the right edge, so the card's measured width
                        // is subtracted to get its left edge.
                        x = width - x - v.getMeasuredWidth();
                        break;
                    }

                    // Children that are not visible, or any child when there is no setter, have
                    // their position stored in the params instead of being moved.
                    if (positionSetter != null && v.getVisibility() == View.VISIBLE) {
                        positionSetter.setViewPosition(v, x, y);
                    } else {
                        params.x = x;
                        params.y = y;
                    }
                }
            }
        }
        if (dimensions != null) {
            dimensions.width = width;
            dimensions.height = height;
        }
    }

    public static MultiLineCardLayout getInstance() {
        if (sInstance == null) {
            sInstance = new MultiLineCardLayout();
        }
        return sInstance;
    }
}
