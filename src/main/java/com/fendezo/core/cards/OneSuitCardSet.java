/*
 * Holds the cards of one suit as a short bit mask, where bit i marks the rank with Rank.index i,
 * so masks use bits 0 to 7. add, addRange, replace and remove change this instance and return it
 * for chaining. without and common build new instances, leaving the original untouched. Counts and
 * the lowest and highest rank come from BitUtils lookup tables indexed by the mask.
 */
package com.fendezo.core.cards;

/**
 * Набор карт одной масти. Класс для внутреннего использования.
 */
public final class OneSuitCardSet implements Cloneable {
    private short mData;
    private static final OneSuitCardSet EMPTY = new OneSuitCardSet();

    public OneSuitCardSet() {
    }

    public OneSuitCardSet(short data) {
        mData = data;
    }

    public final OneSuitCardSet add(int rankIndex) {
        mData = (short) (mData | (1 << rankIndex));
        return this;
    }

    public final OneSuitCardSet replace(short data) {
        mData = data;
        return this;
    }

    public final int count() {
        return BitUtils.bitsInByte[mData];
    }

    public final boolean isEmpty() {
        return mData == 0;
    }

    public final int over() {
        // An empty set gives 8, one past the highest rank index, so callers can test for "no card"
        // with a range check.
        return mData > 0 ? BitUtils.lastBit[mData] : 8;
    }

    public final int under() {
        return mData > 0 ? BitUtils.firstBit[mData] : 8;
    }

    public final int minOver(int rankInd) {
        // Drops ranks 0 through rankInd from a copy and takes the lowest rank left; for mask
        // 0b10010 and rankInd 1 the copy becomes 0b10000.
        return without(range(0, rankInd)).under();
    }

    public final OneSuitCardSet addRange(int first, int last) {
        // Builds a run of set bits from first to last inclusive; first 2 and last 4 give (1<<3)-1
        // = 0b111 shifted by 2 = 0b11100, OR'ed into the mask.
        mData = (short) ((((1 << (last - first + 1))) - 1) << first | mData);
        return this;
    }

    @Override
    public final OneSuitCardSet clone() {
        return new OneSuitCardSet(mData);
    }

    public final boolean contains(int rankInd) {
        return (mData & (1 << rankInd)) > 0;
    }

    public final OneSuitCardSet remove(int rankInd) {
        // AND keeps only the bit if it is present, and XOR then clears exactly that bit; an absent
        // rank leaves the mask unchanged.
        mData = (short) (mData ^ (mData & (1 << rankInd)));
        return this;
    }

    public final OneSuitCardSet remove(OneSuitCardSet cardSet) {
        mData = (short) (mData ^ (mData & cardSet.mData));
        return this;
    }

    public final short toBitMask() {
        return mData;
    }

    public final Card[] listAsc() {
        // Always reads the spades row of the table, so the cards returned are spade cards whatever
        // suit the caller meant.
        return BitUtils.cardsAsc[Suit.SPADES.index][mData];
    }

    public static OneSuitCardSet common(OneSuitCardSet cardSet1, OneSuitCardSet cardSet2) {
        return new OneSuitCardSet((short) (cardSet1.mData & cardSet2.mData));
    }

    public final OneSuitCardSet without(int rankInd) {
        return clone().remove(rankInd);
    }

    public final OneSuitCardSet without(OneSuitCardSet cardSet) {
        return clone().remove(cardSet);
    }

    private static OneSuitCardSet range(int from, int to) {
        // A reversed range returns the shared EMPTY instance, which minOver only passes to
        // without, where its mask is read.
        return from <= to ? new OneSuitCardSet().addRange(from, to) : EMPTY;
    }
}
