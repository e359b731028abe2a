/*
 * Lays all cards out in one row, with a wider gap between groups and overlapping cards within a
 * group. It first measures with the minimum spacings and falls back to a single group if the
 * groups do not fit the spec width. It then spreads any spare width over the card steps and group
 * gaps, each kept within its maximum. Children are placed left to right: after a card flagged as a
 * group break the position advances by a full card plus the group gap, and otherwise by the card
 * step. Selected cards are lifted by the selection offset.
 */
package com.elterel.view.card;

import android.view.Gravity;
import android.view.View;

/**
 * {@linkplain CardLayout} that puts cards on a single line. The more cards you have, the
 * smaller margins between cards. Allowed gravities are LEFT, RIGHT and CENTER_HORIZONTAL and
 * TOP, BOTTOM and CENTER_VERTICAL.
 */
public class OneLineCardLayout implements CardLayout {

    private static OneLineCardLayout sInstance;

    OneLineCardLayout() {

    }

    @Override
    public void repositionCards(final AbstractCardView<?> container, final CardInfo cardInfo,
        final int widthMeasureSpec, final int heightMeasureSpec,
        final ViewPositionSetter positionSetter, final Dimensions dimensions) {
        final int wSize = View.MeasureSpec.getSize(widthMeasureSpec);
        final int cardCount = container.getCardCount();
        final int cardWidth = cardInfo.cardWidth;
        final int cardHeight = cardInfo.cardHeight;
        final int vMargin = (int) (cardHeight * SELECTION_OFFSET);
        int hMarginAdd = 0;
        int minHMargin = 0;
        boolean singleGroup = false;
        int w = cardWidth;
        // The height is one card plus the selection offset, however many cards there are.
        final int h = cardHeight + vMargin;

        if (cardCount > 0) {
            int rows = cardInfo.getGroupCount();
            final int cols = cardCount;

            // Measuring starts from the minimum group gap and the minimum card step.
            minHMargin = (int) (cardWidth * GROUP_HORZ_SPACING_MIN);
            hMarginAdd = (int) (cardWidth * CARD_HORZ_OVERLAP_MIN);
            w = computeWidth(rows, cardWidth, cols, minHMargin, hMarginAdd);
            /* Groups don't fit: lay all cards out as one group */
            if (w > wSize) {
                w = computeWidth(1, cardWidth, cols, minHMargin, hMarginAdd);
                rows = 1;
                singleGroup = true;
            }

            int calcWidth = wSize - w;
            // Spare width is handed out only when there is some, at least two cards and at least
            // one group.
            if (calcWidth > 0 && cardCount > 1 && rows >= 1) {
                // sl counts the overlapped steps, one for every card after the first of its group,
                // and gap counts the spaces between groups; for example, 6 cards in 2 groups give
                // sl 4 and gap 1.
                final int sl = cardCount - rows;
                final int gap = rows - 1;

                final int maxHMargin = (int) (cardWidth * GROUP_HORZ_SPACING_MAX);
                final int maxHMarginAdd = (int) (cardWidth * CARD_HORZ_OVERLAP_MAX);

                if (rows == 1) {
                    // With one group, all spare width goes to the card step; for example, 200
                    // spare over 4 steps adds 50 to each step, up to the maximum.
                    int x = sl > 0 ? calcWidth / sl : 0;
                    hMarginAdd = Math.min(hMarginAdd + x, maxHMarginAdd);
                    w = computeWidth(rows, cardWidth, cols, minHMargin, hMarginAdd);
                } else if (sl == 0) {
                    // Every group holds a single card, so only the group gaps can grow.
                    int x = calcWidth / gap;
                    minHMargin = Math.min(minHMargin + x, maxHMargin);
                    w = computeWidth(rows, cardWidth, cols, minHMargin, hMarginAdd);
                } else {
                    // Both kinds of space grow by the same share of the spare width, each clamped
                    // to its own maximum, and the width is measured again.
                    int x = calcWidth / (sl + gap);
                    hMarginAdd = Math.min(hMarginAdd + x, maxHMarginAdd);
                    minHMargin = Math.min(minHMargin + x, maxHMargin);
                    w = computeWidth(rows, cardWidth, cols, minHMargin, hMarginAdd);

                    calcWidth = wSize - w;
                    // Width still left after clamping goes to the card steps while they are below
                    // their maximum; only when they are not does the second branch give it to the
                    // group gaps.
                    if (calcWidth > 0) {
                        int r1 = 0;
                        int r2 = 0;
                        if (hMarginAdd < maxHMarginAdd) {
                            r1 = calcWidth / sl;
                        } else if (minHMargin < maxHMarginAdd) {
                            r2 = calcWidth / gap;
                        }
                        if (r1 + r2 > 0) {
                            hMarginAdd = Math.min(hMarginAdd + r1, maxHMarginAdd);
                            minHMargin = Math.min(minHMargin + r2, maxHMargin);
                            w = computeWidth(rows, cardWidth, cols, minHMargin, hMarginAdd);
                        }
                    }
                }
            }
        }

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
                int ty1 = 0;
                int ty2 = 0;
                int tx = 0;
                // Left gravity keeps tx at 0, while right and centre gravity shift the whole row
                // by the unused width.
                switch (hGravity) {
                case Gravity.RIGHT:
                    tx = width - w;
                    break;

                case Gravity.CENTER_HORIZONTAL:
                    tx = ((width - w) / 2);
                    break;

                }
                switch (vGravity) {
                case Gravity.BOTTOM:
                    ty1 = height - cardHeight;
                    // ty1 is the y of unselected cards and ty2 the y of selected ones, one
                    // selection offset higher but never above 0.
                    ty2 = Math.max(0, ty1 - vMargin);
                    break;

                case Gravity.CENTER_VERTICAL:
                    ty1 = ((height - cardHeight) / 2);
                    ty2 = Math.max(0, ty1 - vMargin);
                    break;

                default:
                    // Cards normally sit one selection offset down, but move up when the height
                    // cannot fit that offset plus a card, and never go above 0.
                    ty1 = Math.max(0, Math.min(vMargin, height - cardHeight));
                    // With top gravity, a selected card is raised into the margin above the cards
                    // and never above y = 0.
                    ty2 = Math.max(0, ty1 - vMargin);
                    break;
                }
                for (int i = 0; i < count; i++) {
                    final View v = container.getChildAt(i);
                    final AbstractCardView.LayoutParams params = (AbstractCardView.LayoutParams) v.getLayoutParams();

                    int y = params.isSelected ? ty2 : ty1;

                    if (positionSetter != null && v.getVisibility() == View.VISIBLE) {
                        positionSetter.setViewPosition(v, tx, y);
                    } else {
                        params.x = tx;
                        params.y = y;
                    }

                    // In singleGroup mode, group breaks are ignored, which matches the width
                    // measured with one group.
                    if (params.groupBreak && !singleGroup) {
                        tx += cardWidth + minHMargin;
                    } else {
                        tx += hMarginAdd;
                    }
                }
            }
        }
        if (dimensions != null) {
            dimensions.width = width;
            dimensions.height = height;
        }
    }

    public static OneLineCardLayout getInstance() {
        if (sInstance == null) {
            sInstance = new OneLineCardLayout();
        }
        return sInstance;
    }

    private static int computeWidth(final int rows, final int cardWidth, final int cols,
        final int minHMargin, final int hMarginAdd) {
        // The row width counts each group's first card whole, adds one step for every other card
        // and one gap between consecutive groups; for example, 2 groups, 6 cards of width 100, gap
        // 20 and step 30 give 20 + 200 + 120 = 340.
        return (rows - 1) * minHMargin + cardWidth * rows + hMarginAdd * (cols - rows);
    }
}
