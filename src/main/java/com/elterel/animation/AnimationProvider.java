package com.elterel.animation;

import android.view.View;

/**
 * A view that cards are animated from or to.
 */
public interface AnimationProvider<Card> {
    /**
     * Whether the cards are shown face up.
     */
    boolean isOpen();

    /**
     * Writes the location cards without a view of their own move from or to, and returns false
     * when there is none.
     */
    boolean getDefaultAnimationLocation(int[] location);

    /**
     * The view showing the card, or null.
     */
    View getCardView(Card card);
}
