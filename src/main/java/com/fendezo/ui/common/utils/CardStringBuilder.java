/*
 * Builds styled text for card captions, where each suit is drawn by a span over a one-character
 * slot instead of as a letter. Cards append their rank caption and then their suit. A card set is
 * written in ascending order with a separator between cards. The SuitSpanFactory given at
 * construction supplies the span for every suit; the no-argument and text constructors use
 * DefaultSuitSpanFactory.INSTANCE. Appends go straight into a single SpannableStringBuilder that
 * build() returns.
 */
package com.fendezo.ui.common.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.ICardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.ui.integration.CoreWrapper;

public class CardStringBuilder {
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    private final SuitSpanFactory mSuitSpanFactory;

    public CardStringBuilder() {
        this(DefaultSuitSpanFactory.INSTANCE);
    }

    public CardStringBuilder(SuitSpanFactory suitSpanFactory) {
        mSuitSpanFactory = suitSpanFactory;
    }

    /**
     * Always uses the default suit span factory, then seeds the text.
     */
    public CardStringBuilder(CharSequence text) {
        this();
        mBuilder.append(text);
    }

    public CardStringBuilder append(CharSequence text) {
        mBuilder.append(text);
        return this;
    }

    public CardStringBuilder append(CharSequence text, int start, int end) {
        mBuilder.append(text, start, end);
        return this;
    }

    public CardStringBuilder append(char text) {
        mBuilder.append(text);
        return this;
    }

    /**
     * A null card or one whose isValidCard is false adds nothing, not even its rank.
     */
    public CardStringBuilder append(Card card) {
        if (card != null && card.isValidCard) {
            mBuilder.append(CoreWrapper.getRankCaption(card.rank));
            append(card.suit);
        }
        return this;
    }

    public CardStringBuilder append(Suit suit) {
        if (suit != null && suit.isValidSuit) {
            // Placeholder character that gets replaced by the suit image span
            append('S');
            // After the append the slot is the last character, so the span covers [length-1,
            // length). For example, with "10" already written the length becomes 3 and the span
            // covers index 2 to 3. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later from being
            // pulled into the span.
            int characterIndex = mBuilder.length();
            mBuilder.setSpan(mSuitSpanFactory.getSuitSpan(suit), characterIndex - 1, characterIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /**
     * cardSet must not be null, since isEmpty() is called on it. The separator goes before every
     * card after the first, so three cards give two separators.
     */
    public CardStringBuilder append(ICardSet cardSet, String separator) {
        if (cardSet.isEmpty()) {
            return this;
        }
        boolean first = true;
        for (Card card : cardSet.listAsc()) {
            if (first) {
                first = false;
            } else {
                mBuilder.append(separator);
            }
            append(card);
        }
        return this;
    }

    /**
     * Returns the live builder, not a copy, so later appends still change the returned text.
     */
    public CharSequence build() {
        return mBuilder;
    }
}
