/*
 * Stores a set of cards as one long in which a card's bit is 8 times its suit index plus its rank
 * index. Each suit thus owns one byte, and union, difference, intersection and subset tests are
 * single bitwise operations. Mutators change this object, many returning it for chaining, while
 * without, extract, common and range build new sets and leave their inputs alone. Listing,
 * counting and top or bottom lookups read suit bytes and index BitUtils tables. Methods that check
 * isValidCard, isValidSuit or isValidRank skip sentinels and invalid values.
 */
package com.fendezo.core.cards;

import com.fendezo.core.optional.RandomProducer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

public final class CardSet implements Serializable, Cloneable, ICardSet {

    private static final long serialVersionUID = -1159927861641626409L;

    /**
     * Example: suit index 2 with rank index 3 is bit 19.
     */
    private long mData;

    public static final ConstantCardSet ALL = new ConstantCardSet(new CardSet(Card.CARDS));

    public static final ConstantCardSet EMPTY = new ConstantCardSet(new CardSet());

    public static final ConstantCardSet ACES = new ConstantCardSet(new CardSet(
            Card.SPADES_ACE, Card.CLUBS_ACE, Card.DIAMONDS_ACE, Card.HEARTS_ACE
    ));

    public static final ConstantCardSet SPADES = new ConstantCardSet(new CardSet().add(Suit.SPADES));

    public static final ConstantCardSet CLUBS = new ConstantCardSet(new CardSet().add(Suit.CLUBS));

    public static final ConstantCardSet DIAMONDS = new ConstantCardSet(new CardSet().add(Suit.DIAMONDS));

    public static final ConstantCardSet HEARTS = new ConstantCardSet(new CardSet().add(Suit.HEARTS));

    /**
     * Indexed by suit index plus one, so index -1 reads the leading EMPTY and 4 the trailing one;
     * entries 1 to 4 must follow suit index order.
     */
    private static final ConstantCardSet[] SUIT_SETS = new ConstantCardSet[]{
            EMPTY, SPADES, CLUBS, DIAMONDS, HEARTS, EMPTY
    };

    public CardSet() {
    }

    public CardSet(final ICardSet cardSet1, final ICardSet cardSet2) {
        long l1 = cardSet1.toLong();
        long l2 = cardSet2.toLong();
        mData = l1 | l2;
    }

    public CardSet(final ICardSet cardSet1, final ICardSet cardSet2, final ICardSet cardSet3) {
        long l1 = cardSet1.toLong();
        long l2 = cardSet2.toLong();
        long l3 = cardSet3.toLong();
        mData = l1 | l2 | l3;
    }

    public CardSet(final Card... cards) {
        add(cards);
    }

    public CardSet(final Card card) {
        if (card.isValidCard) {
            internalAdd(card);
        }
    }

    public CardSet(final Card card1, final Card card2) {
        if (card1.isValidCard) {
            internalAdd(card1);
        }
        if (card2.isValidCard) {
            internalAdd(card2);
        }
    }

    public CardSet(ICardSet cardSet) {
        mData = cardSet.toLong();
    }

    public CardSet(Suit suit, short cards) {
        add(suit, cards);
    }

    /**
     * Takes the bit layout as given.
     */
    public CardSet(long cards) {
        replace(cards);
    }

    private final void internalAdd(final Card card) {
        // Callers check isValidCard first, so a sentinel never sets a bit.
        mData |= (1L << (card.rank.index + (card.suit.index << 3)));
    }

    private final void internalRemove(final Card card) {
        mData &= ~(1L << (card.rank.index + (card.suit.index << 3)));
    }

    private final boolean internalContains(final Suit suit, final Rank rank) {
        return (mData & (1L << (rank.index + (suit.index << 3)))) > 0;
    }

    private static final boolean internalContains(final long arg1, final long arg2) {
        // True when every bit of arg2 is also in arg1, so arg2 is a subset; an empty arg2 always
        // passes.
        return (arg1 & arg2) == arg2;
    }

    private final void internalDifference(final long arg) {
        mData &= ~arg;
    }

    public final void add(final Card card) {
        if (card.isValidCard) {
            internalAdd(card);
        }
    }

    public final CardSet add(final Card card1, final Card card2) {
        if (card1.isValidCard) {
            internalAdd(card1);
        }

        if (card2.isValidCard) {
            internalAdd(card2);
        }
        return this;
    }

    public final void add(final Suit suit, final Rank rank) {
        if (suit.isValidSuit && rank.isValidRank) {
            mData |= (1L << (rank.index + (suit.index << 3)));
        }
    }

    public final void add(final Card[] cards) {
        for (Card card : cards) {
            if (card.isValidCard) {
                internalAdd(card);
            }
        }
    }

    public final CardSet add(final ICardSet cards) {
        mData |= cards.toLong();
        return this;
    }

    public final void add(final ICardSet cards1, final ICardSet cards2) {
        long l1 = cards1.toLong();
        long l2 = cards2.toLong();
        mData |= l1 | l2;
    }

    public final CardSet add(final Suit suit) {
        if (suit.isValidSuit) {
            // 255 shifted to the suit's byte sets all eight cards of that suit.
            mData |= (255L << (suit.index << 3));
        }
        return this;
    }

    public final CardSet add(final Suit suit, final short cards) {
        // ORs the short into the suit's byte position; cards already there stay.
        mData |= ((long) cards << (suit.index << 3));
        return this;
    }

    public final CardSet addRange(final Card start, final Card end) {
        // Inclusive by card index and may cross suits; start after end leaves the set unchanged.
        // Example: indices 6 to 9 set the last two bits of one suit byte and the first two of the
        // next.
        mData = BitUtils.buildRange(mData, start.index, end.index);
        return this;
    }

    public final void clear() {
        mData = 0L;
    }

    public final CardSet remove(final Card card) {
        if (card.isValidCard) {
            internalRemove(card);
        }
        return this;
    }

    public final CardSet remove(final Card[] cards) {
        for (Card card : cards) {
            if (card.isValidCard) {
                internalRemove(card);
            }
        }
        return this;
    }

    public final CardSet remove(final Card card1, final Card card2) {
        if (card1.isValidCard) {
            internalRemove(card1);
        }

        if (card2.isValidCard) {
            internalRemove(card2);
        }
        return this;
    }

    public final CardSet remove(final ICardSet cards) {
        internalDifference(cards.toLong());
        return this;
    }

    public final CardSet remove(final ICardSet cards1, final ICardSet cards2) {
        internalDifference(cards1.toLong());
        internalDifference(cards2.toLong());
        return this;
    }

    public final CardSet remove(final ICardSet cards1, final ICardSet cards2, final ICardSet cards3) {
        internalDifference(cards1.toLong());
        internalDifference(cards2.toLong());
        internalDifference(cards3.toLong());
        return this;
    }

    public final CardSet remove(final Suit suit) {
        if (suit.isValidSuit) {
            mData &= ~(255L << (suit.index << 3));
        }
        return this;
    }

    public final CardSet remove(final long cards) {
        internalDifference(cards);
        return this;
    }

    public final CardSet replace(final Card card) {
        mData = 0L;
        if (card.isValidCard) {
            internalAdd(card);
        }
        return this;
    }

    public final CardSet replace(final Card card1, final Card card2) {
        mData = 0L;
        if (card1.isValidCard) {
            internalAdd(card1);
        }

        if (card2.isValidCard) {
            internalAdd(card2);
        }
        return this;
    }

    public final void replace(final Card[] cards) {
        // Clears first, so cards missing from the array are dropped.
        mData = 0L;
        add(cards);
    }

    public final CardSet replace(final ICardSet cards) {
        mData = cards.toLong();
        return this;
    }

    public final CardSet replace(final ICardSet cards1, final ICardSet cards2) {
        long l1 = cards1.toLong();
        long l2 = cards2.toLong();
        mData = l1 | l2;
        return this;
    }

    public final void replace(final ICardSet cards1, final ICardSet cards2, final ICardSet cards3) {
        long l1 = cards1.toLong();
        long l2 = cards2.toLong();
        long l3 = cards3.toLong();
        mData = l1 | l2 | l3;
    }

    public final CardSet replace(final Suit suit) {
        mData = suit.isValidSuit ? (255L << (suit.index << 3)) : 0L;
        return this;
    }

    public final void replace(final long cards) {
        mData = cards;
    }

    public final void replace(final long cards1, final long cards2) {
        mData = cards1 | cards2;
    }

    public final CardSet replace(final Suit suit, final short cards) {
        // Uses only the low 8 bits of cards and clears and rewrites only this suit's byte, so
        // other suits stay. Example: 0x1FF is used as 0xFF.
        final long l = ((0xFFL & cards) << (suit.index << 3));
        mData = mData & ~(255L << (suit.index << 3));
        mData |= l;
        return this;
    }

    public final CardSet retain(final ICardSet cards) {
        mData &= cards.toLong();
        return this;
    }

    public final void retain(final long cards) {
        mData &= cards;
    }

    public final CardSet retain(final Suit suit) {
        // An invalid suit leaves the set empty.
        mData = suit.isValidSuit ? (mData & (255L << (suit.index << 3))) : 0L;
        return this;
    }

    @Override
    public final boolean contains(final Card card) {
        return
                card.isValidCard ?
                        (mData & (1L << (card.rank.index + (card.suit.index << 3)))) > 0
                        :
                        false;
    }

    @Override
    public final boolean contains(final Suit suit, final Rank rank) {
        return
                (suit.isValidSuit
                        && rank.isValidRank)
                        &&
                        internalContains(suit, rank);
    }

    @Override
    public final int count() {
        return Long.bitCount(mData);
    }

    @Override
    public final boolean isEmpty() {
        return mData == 0L;
    }

    public final int suitSize(Suit suit) {
        return
                suit.isValidSuit ?
                        (BitUtils.bitsInByte[(short) ((mData >>> (suit.index << 3)) & 0xFFL)])
                        :
                        0;
    }

    public final boolean suitSizeIsBetween(final Suit suit, final int lowerLimit, final int upperLimit) {
        int size = suitSize(suit);
        return lowerLimit <= size && size <= upperLimit;
    }

    public final Card bottom() {
        // Scans suits in Suit.SUITS order and returns the lowest card of the first non-empty one,
        // or NONE for an empty set.
        for (Suit s : Suit.SUITS) {
            Card card = bottom(s);
            if (card.isValidCard)
                return card;
        }
        return Card.NONE;
    }

    public final Card bottom(Suit suit) {
        // firstBit is -1 for an empty byte, which maps to NONE.
        int index = BitUtils.firstBit[(short) ((mData >>> (suit.index << 3)) & 0xFFL)];
        return
                index >= 0 ?
                        Card.CARDS[(suit.index << 3) + index]
                        :
                        Card.NONE;
    }

    public final Card top() {
        // Works like bottom, but walks Suit.SUITS_REVERSED and takes the highest card of the first
        // non-empty suit.
        for (Suit s : Suit.SUITS_REVERSED) {
            Card card = top(s);
            if (card.isValidCard)
                return card;
        }
        return Card.NONE;
    }

    public final Card top(final Suit suit) {
        int index = BitUtils.lastBit[(short) ((mData >>> (suit.index << 3)) & 0xFFL)];
        return
                index >= 0 ?
                        Card.CARDS[(suit.index << 3) + index]
                        :
                        Card.NONE;
    }

    public final Card suitMinOver(Suit s, Card c) {
        return
                c.isValidCard ?
                        without(CardSet.range(Card.FIRST, c)).bottom(s)
                        :
                        Card.NONE;
    }

    public final Card suitMaxUnder(Suit s, Card c) {
        return
                c.isValidCard ?
                        without(CardSet.range(c, Card.LAST)).top(s)
                        :
                        Card.NONE;
    }

    public final int aceCount() {
        int count = 0;
        for (Suit s : Suit.SUITS) {
            count +=
                    internalContains(s, Rank.ACE) ?
                            1
                            :
                            0;
        }
        return count;
    }

    @Override
    public final Card[] listAsc() {
        // Ordered by Suit.SUITS, ascending inside each suit; each call builds a new array.
        return BitUtils.buildList(mData, Suit.SUITS, BitUtils.cardsAsc);
    }

    @Override
    public final Card[] listAsc(Suit suit) {
        // Returns the shared table entry itself, so every set with the same suit byte gets the
        // same array; writing into it changes later results for all of them.
        return BitUtils.cardsAsc[suit.index][toBitMask(suit)];
    }

    @Override
    public final Card[] listDesc() {
        return BitUtils.buildList(mData, Suit.SUITS_REVERSED, BitUtils.cardsDesc);
    }

    @Override
    public final Card[] listDesc(Suit suit) {
        return BitUtils.cardsDesc[suit.index][toBitMask(suit)];
    }

    public final Card randomCard(RandomProducer randomProducer) {
        Card[] cc = listAsc();
        if (cc.length == 0) return Card.NONE;
        // The value is used as an index, so it must lie in 0 to cc.length - 1.
        int cardNum = randomProducer.getNextRandom(cc.length);
        return cc[cardNum];
    }

    @Override
    public final short toBitMask(Suit suit) {
        // Gives the suit's byte, 0 to 255, ready to index the BitUtils tables.
        return (short) ((mData >>> (suit.index << 3) & 0xFFL));
    }

    @Override
    public final long toLong() {
        return mData;
    }

    @Override
    public final CardSet clone() {
        // The copy shares no state, since the only field is a primitive long.
        return new CardSet(this);
    }

    @Override
    public final boolean equals(Object obj) {
        // CardSet is final, so only a CardSet can be equal; an ICardSet of another class never is,
        // even with the same bits.
        if (!(obj instanceof CardSet)) return false;
        CardSet cs = (CardSet) obj;
        return mData == cs.mData;
    }

    @Override
    public final int hashCode() {
        // Folds the high half into the low half, so equal bits give equal hashes.
        return (int) (mData ^ (mData >>> 32));
    }

    @Override
    public final String toString() {
        // Prints enum names in listAsc order between brackets, the form fromString parses.
        return Arrays.toString(listAsc());
    }

    public final boolean lessOrEqual(ICardSet cardSet) {
        return
                equals(cardSet) ?
                        true
                        :
                        internalContains(cardSet.toLong(), mData);
    }

    public final boolean greaterOrEqual(ICardSet cardSet) {
        return
                equals(cardSet) ?
                        true
                        :
                        internalContains(mData, cardSet.toLong());
    }

    public final CardSet without(Card card) {
        // Works on a clone, so this set is unchanged; every without overload does the same.
        return clone().remove(card);
    }

    public final CardSet without(Card card1, Card card2) {
        return clone().remove(card1, card2);
    }

    public final CardSet without(Card[] cc) {
        return clone().remove(cc);
    }

    public final CardSet without(ICardSet cardSet) {
        return clone().remove(cardSet);
    }

    public final CardSet without(ICardSet cardSet1, ICardSet cardSet2) {
        return clone().remove(cardSet1, cardSet2);
    }

    public final CardSet without(ICardSet cardSet1, ICardSet cardSet2, ICardSet cardSet3) {
        return clone().remove(cardSet1, cardSet2, cardSet3);
    }

    public final CardSet without(Suit suit) {
        return clone().remove(suit);
    }

    public final CardSet extract(Suit suit) {
        CardSet cs = new CardSet();
        if (suit.isValidSuit) {
            // An invalid suit gives an empty set; this set is never changed.
            cs.mData = mData & (255L << (suit.index << 3));
        }
        return cs;
    }

    public final OneSuitCardSet oneSuit(Suit suit) {
        return new OneSuitCardSet(toBitMask(suit));
    }

    public static ConstantCardSet ofSuit(Suit suit) {
        return SUIT_SETS[suit.index + 1];
    }

    public static CardSet common(ICardSet l1, ICardSet l2) {
        long d1 = l1.toLong();
        long d2 = l2.toLong();
        // Intersection of both sets, returned as a new set.
        return new CardSet(d1 & d2);
    }

    public static CardSet common(ICardSet l1, ICardSet l2, ICardSet l3) {
        long d1 = l1.toLong();
        long d2 = l2.toLong();
        return new CardSet(d1 & d2 & l3.toLong());
    }

    public static CardSet range(Card l, Card h) {
        return new CardSet().addRange(l, h);
    }

    public static CardSet fromString(String str) {
        // Strips brackets, splits on commas and trims each name before Card.valueOf. A name that
        // is no Card constant, including an empty entry, makes valueOf throw
        // IllegalArgumentException. Sentinel names parse, but add skips them.
        String[] ss = str.replace("[", "").replace("]", "").split(",");
        CardSet cs = new CardSet();
        for (String s : ss) {
            cs.add(Card.valueOf(s.trim()));
        }
        return cs;
    }

    public void addToCollection(Collection<Card> collection) {
        // Adds cards in ascending listAsc order, which ordered collections keep.
        Card[] cards = listAsc();
        for (Card c : cards)
            collection.add(c);
    }
}
