/*
 * Creates the span object that marks a suit in card text.
 */
package com.fendezo.ui.common.utils;

import com.fendezo.core.cards.Suit;

public interface SuitSpanFactory {
    Object getSuitSpan(Suit suit);
}
