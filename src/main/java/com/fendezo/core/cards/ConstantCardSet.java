/*
 * Wraps a CardSet as an ICardSet and computes its ascending and descending card arrays, per-suit
 * arrays and long encoding once, in the constructor. The list methods, toLong and isEmpty answer
 * from those snapshots. Count, bit masks, membership, random choice, top, bottom, text and the
 * without variants call the wrapped CardSet each time.
 */
package com.fendezo.core.cards;

import com.fendezo.core.optional.RandomProducer;

/***
 * безопасный набор карт. создается на базе набора карт и используется для публичного представления внутрянки модельки
 */
public final class ConstantCardSet implements ICardSet, Cloneable {
    private final CardSet mCardSet;
    private final Card[] mListAsc;
    /**
     * Indexed by Suit.index and sized to the four real suits, so listAsc(Suit.NONE) or
     * listDesc(Suit.NONE), whose index is -1, throws ArrayIndexOutOfBoundsException.
     */
    private final Card[][] mSuitListAsc = new Card[Suit.SUITS.length][];
    private final Card[] mListDesc;
    private final Card[][] mSuitListDesc = new Card[Suit.SUITS.length][];
    private final long mData;
    private final int mHash;

    public ConstantCardSet(CardSet cardSet) {
        mCardSet = cardSet;
        mListAsc = cardSet.listAsc();
        mListDesc = cardSet.listDesc();
        for (Suit suit : Suit.SUITS) {
            mSuitListAsc[suit.index] = cardSet.listAsc(suit);
            mSuitListDesc[suit.index] = cardSet.listDesc(suit);
        }
        // super.hashCode() is Object's identity hash, so two wrappers over equal card sets get
        // different hashes; it is stored once and returned by hashCode.
        mHash = super.hashCode();
        mData = cardSet.toLong();
    }

    @Override
    public final Card[] listAsc() {
        return mListAsc;
    }

    @Override
    public final Card[] listAsc(Suit suit) {
        return mSuitListAsc[suit.index];
    }

    @Override
    public final Card[] listDesc() {
        return mListDesc;
    }

    @Override
    public final Card[] listDesc(Suit suit) {
        return mSuitListDesc[suit.index];
    }

    @Override
    public final int hashCode() {
        return mHash;
    }

    public final CardSet without(Card card) {
        return mCardSet.without(card);
    }

    public final CardSet without(ICardSet cardSet) {
        return mCardSet.without(cardSet);
    }

    public final CardSet without(ICardSet cardSet1, ICardSet cardSet2) {
        return mCardSet.without(cardSet1, cardSet2);
    }

    public final CardSet without(ICardSet cardSet1, ICardSet cardSet2, ICardSet cardSet3) {
        return mCardSet.without(cardSet1, cardSet2, cardSet3);
    }

    @Override
    public final CardSet clone() {
        // Returns the wrapped set's own clone, a plain CardSet rather than another
        // ConstantCardSet.
        return mCardSet.clone();
    }

    @Override
    public final long toLong() {
        return mData;
    }

    @Override
    public final int count() {
        return mCardSet.count();
    }

    @Override
    public final short toBitMask(Suit suit) {
        return mCardSet.toBitMask(suit);
    }

    public final Card randomCard(RandomProducer randomProducer) {
        return mCardSet.randomCard(randomProducer);
    }

    public final Card bottom() {
        return mCardSet.bottom();
    }

    public final Card top() {
        return mCardSet.top();
    }

    @Override
    public final String toString() {
        return mCardSet.toString();
    }

    @Override
    public boolean isEmpty() {
        // Reads the encoding captured at construction instead of asking the wrapped set.
        return mData == 0L;
    }

    @Override
    public boolean contains(Card card) {
        return mCardSet.contains(card);
    }

    @Override
    public boolean contains(Suit suit, Rank rank) {
        return mCardSet.contains(suit, rank);
    }
}
