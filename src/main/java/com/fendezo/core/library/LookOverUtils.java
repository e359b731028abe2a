/*
 * Static bit helpers over card sets and packed counts held in plain longs. A card set keeps one
 * 8-bit group per suit, with suit i at bits i*8 to i*8+7. A count keeps one signed byte per seat,
 * with byte j at shift j*8. Set helpers combine masks with OR, AND and XOR, while the W helpers
 * read, compare and update single count bytes.
 */
package com.fendezo.core.library;

import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Suit;

public final class LookOverUtils {
    private LookOverUtils() {
    }

    /**
     * hashCardSet keeps the top 16 bits of a 32-bit product, so its result always lies in
     * 0..HashSize-1.
     */
    static final int HashSize = 1 << 16;
    static final int HashShift = 16;
    static final int HashMult = 22729;
    
    /**
     * Four suits of eight bits fill exactly the low 32 bits.
     */
    static final long FULL_CARDSET = 0xffffffffL;
    static final int SPADES = Suit.SPADES.index;
    static final int HEARTS = Suit.HEARTS.index;
    static final int NO_TRUMP = Suit.NO_TRUMP.index;
    
    // Construct set (mask) 
    public static final long newCardSet(CardSet cardSet1, CardSet cardSet2) {
        return cardSet1.toLong() | cardSet2.toLong();
    }
    
    public static final long newCardSet(CardSet cardSet1, CardSet cardSet2, CardSet cardSet3) {
        return cardSet1.toLong() | cardSet2.toLong() | cardSet3.toLong();
    }

    public static final long newCardSet(Card c) {
        if (c.isValidCard) {
            return 1L << c.index;
        }
        return 0L;
    }

    public static final long newCardSet(int i, int j) {
        return (1L << i) | (1L << j);
    }

    public static final long newCardSet(long cardSet1, long cardSet2) {
        return cardSet1 | cardSet2;
    }

    public static final long newCardSet(int i, int j, int k) {
        return (1L << i) | (1L << j) | (1L << k);
    }

    public static final long newCommonCardSet(long cardSet1, long cardSet2, long cardSet3) {
        return cardSet1 & cardSet2 & cardSet3;
    }

    public static final int getSet(short[][] pSet, long cardSet0, long cardSet1, int i) {
    	// Takes suit i's byte from each set as row and column, e.g. i=2 reads bits 16..23 of both.
    	return pSet[(int) ((cardSet0 >>> (i << 3)) & 255)][(int) ((cardSet1 >>> (i << 3)) & 255)];
    }

    public static final int cardCount(long cardSet) {
        return Long.bitCount(cardSet);
    }
    
    public static final int commonCount(long og, long in) {
        return Long.bitCount(og & in);
    }
    
    public static final long addToCardSet(long og, long cardSet1, long cardSet2) {
        return og | cardSet1 | cardSet2;
    }
    
    public static final long addToCardSet(long og, long in) {
        return og | in;
    }
    
    public static final long retainInCardSet(long cardsL, long cardsC) {
        return cardsL & cardsC;
    }

    public static final long removeFromCardSet(long og, long in) {
    	// Clears the bits of in that og holds, which is og & ~in; bits only in in are ignored,
    	// e.g. 1011 with 0110 gives 1001.
    	return og ^ (in & og);
    }
    
    // Functions for working with LookOver.Count class
    public static final long newCount(int i, int j) {
        return (long) (i & 255) << (j << 3);
    }
    
    public static final long addW(long og, int i, int j) {
        // Reads byte i as signed, adds j, masks to 8 bits and writes it back, leaving other bytes
        // unchanged; 0x7f plus 1 becomes 0x80.
        return (og & ~(0xffL << (i << 3))) | (((((byte) (og >>> (i << 3))) + j) & 0xffL) << (i << 3));
    }

    public static final boolean noSuit(long cardSet, int i) {
        return (cardSet & (255L << (i << 3))) == 0L;
    }

    public static final int compareW(long og, long in, int j) {
        // Signed difference of byte j: a negative result means og holds less there.
        return (byte) (og >>> (j << 3)) - (byte) (in >>> (j << 3));
    }

    public static final int compareW0(long og, long in) {
        return (byte) (og) - (byte) (in);
    }

    public static final boolean emptyW(long w, int i) {
        return (w & (255L << (i << 3))) == 0;
    }

    public static final byte extractW0(long w) {
    	return (byte) w;
    }
    
    public static final byte extractW1(long w) {
    	return (byte) (w >>> 8);
    }

    public static final byte extractW2(long w) {
    	return (byte) (w >>> 16);
    }

    /**
     * Reads the byte at shift 24, above the three seat bytes.
     */
    public static final byte extractWin(long w) {
    	return (byte) (w >>> 24);
    }

	public static final int hashCardSet(int cardSet) {
	    return cardSet * HashMult >>> HashShift;
	}
}
