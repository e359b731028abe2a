/*
 * Each constant lists Suit index values in display order. BY_PRIORITY puts clubs second; the other
 * constant puts diamonds second.
 */
package com.fendezo.ui.common.settings;

import com.fendezo.core.cards.Suit;

public enum SuitOrder {
    BY_PRIORITY(Suit.SPADES.index, Suit.CLUBS.index, Suit.DIAMONDS.index, Suit.HEARTS.index),
    SPADES_DIAMONDS_CLUBS_HEARTS(Suit.SPADES.index, Suit.DIAMONDS.index, Suit.CLUBS.index, Suit.HEARTS.index),
    ;

    public final int[] suitOrder;

    private SuitOrder(int ...suitOrder) {
        this.suitOrder = suitOrder;
    }
}
