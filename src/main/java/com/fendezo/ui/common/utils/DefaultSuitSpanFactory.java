/*
 * Supplies the default suit span: a baseline-aligned image of the suit's drawable from
 * CardManager, shared through one singleton instance.
 */
package com.fendezo.ui.common.utils;

import android.text.style.ImageSpan;

import com.fendezo.core.cards.Suit;
import com.fendezo.ui.common.CardManager;

final class DefaultSuitSpanFactory implements SuitSpanFactory {
    public static final DefaultSuitSpanFactory INSTANCE = new DefaultSuitSpanFactory();
    private DefaultSuitSpanFactory() {
    }
    @Override
    public Object getSuitSpan(Suit suit) {
        // A fresh span is made on each call, since setting the same span object again on a
        // Spannable moves it instead of adding a second one.
        return new ImageSpan(CardManager.getSuitDrawable(suit), ImageSpan.ALIGN_BASELINE);
    }
}
