/*
 * Returns the cards whose indices lie between two limits, inclusive, as arrays in ascending or
 * descending order. checkSimpleRanges answers the empty, single-card and full-deck cases. Any
 * other range becomes a bit mask through BitUtils.buildRange and is listed from the precomputed
 * per-suit tables. The nested classes give open-ended forms that fill in FIRST or LAST.
 */
package com.fendezo.core.cards;

public final class CardRangeBuilder {
    private static final Card[] EMPTY_CARD_ARRAY = new Card[]{};
    private static final boolean ORDER_ASC = true;
    private static final boolean ORDER_DESC = false;

    private CardRangeBuilder() {
    }

    /**
     * Null means the range still has to be built. Upper below lower gives an empty array, as does
     * a single index outside 0..31. A span over 31 starting at 0 or lower gives the full deck; for
     * example NONE (-1) to DUMMY (32) gives diff 33.
     */
    private static Card[] checkSimpleRanges(int lower, int upper, boolean ascOrder) {
        int diff = upper - lower;

        if (diff < 0) {
            return EMPTY_CARD_ARRAY;
        }
        if (diff == 0) {
            if (lower >= 0 && lower <= 31) {
                return new Card[]{Card.CARDS[lower]};
            }
            return EMPTY_CARD_ARRAY;
        }

        if (diff > 31 && lower <= 0) {
            return (ascOrder ? CardSet.ALL.listAsc() : CardSet.ALL.listDesc());
        }

        return null;
    }

    public static final Card[] CardRangeUp(Card lower, Card upper) {
        int l = lower.index;
        int u = upper.index;

        Card[] cc = checkSimpleRanges(l, u, ORDER_ASC);
        if (cc != null) {
            return cc;
        }

        long cards = BitUtils.buildRange(0L, l, u);

        return BitUtils.buildList(cards, Suit.SUITS, BitUtils.cardsAsc);
    }

    /**
     * Takes the upper limit first; suits are walked in Suit.SUITS_REVERSED order, with each suit's
     * cards high to low.
     */
    public static final Card[] CardRangeDown(Card upper, Card lower) {
        int l = lower.index;
        int u = upper.index;

        Card[] cc = checkSimpleRanges(l, u, ORDER_DESC);

        if (cc != null) {
            return cc;
        }

        long cards = BitUtils.buildRange(0L, l, u);

        return BitUtils.buildList(cards, Suit.SUITS_REVERSED, BitUtils.cardsDesc);
    }

    public static final class CardRangeUp {

        public static final Card[] from(final Card lowerLimit) {
            return
                    lowerLimit.index > 0 ?
                            CardRangeBuilder.CardRangeUp(lowerLimit, Card.LAST)
                            :
                            CardSet.ALL.listAsc();
        }

        public static final Card[] to(final Card upperLimit) {
            // Index 31, or DUMMY's 32, reaches the end of the deck, so no range is built.
            return
                    upperLimit.index < 31 ?
                            CardRangeBuilder.CardRangeUp(Card.FIRST, upperLimit)
                            :
                            CardSet.ALL.listAsc();
        }
    }

    public static final class CardRangeDown {

        public static final Card[] from(final Card upperLimit) {
            return
                    upperLimit.index < 31 ?
                            CardRangeBuilder.CardRangeDown(upperLimit, Card.FIRST)
                            :
                            CardSet.ALL.listDesc();
        }

        public static final Card[] to(final Card lowerLimit) {
            return
                    lowerLimit.index > 0 ?
                            CardRangeBuilder.CardRangeDown(Card.LAST, lowerLimit)
                            :
                            CardSet.ALL.listDesc();
        }
    }
}
