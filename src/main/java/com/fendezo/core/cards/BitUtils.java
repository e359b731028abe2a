/*
 * Precomputes tables over every 8-bit value: bit counts, lowest and highest set bits, and the
 * cards that each suit byte stands for. The static block fills them once, so card-set code reads a
 * table instead of looping. buildList and buildRange then work on a 32-bit card mask in which suit
 * s owns bits 8*s to 8*s+7, matching Card.CARDS order.
 */
package com.fendezo.core.cards;

public final class BitUtils {

    private BitUtils() {}

    static final int[] bitsInByte = new int[256];

    /**
     * Gives the lowest set bit, 0 to 7, or -1 for the value 0; lastBit is the same from the top.
     * Example: 0b0110 gives 1 here and 2 in lastBit.
     */
    static final int[] firstBit = new int[256];

    static final int[] lastBit = new int[256];

    // Per suit, per 8-bit suit mask: the cards of that mask in ascending / descending order
    static final Card[][][] cardsAsc = new Card[4][256][];

    static final Card[][][] cardsDesc = new Card[4][256][];

    static {
        for(int i = 0; i < 256; i++){
            // bitsInByte[i] must be filled before the calc methods run for the same i, because
            // they size their arrays from it.
            bitsInByte[i] = countBits(i);
            firstBit[i] = countFirstBit(i);
            lastBit[i] = countLastBit(i);

            for(int s = 0; s < 4; s++){
                calcCardsAsc(s, i, cardsAsc[s]);
                calcCardsDesc(s, i, cardsDesc[s]);
            }
        }
    }

    private static final long FULL_CARDSET = 0xFFFFFFFFL;

    private static final void calcCardsAsc(int suit, int index, Card[][] cardsAsc){
        cardsAsc[index] = new Card[bitsInByte[index]];
        int offset = suit << 3;
        int cnt = 0;
        for(int  i = 0; i < 8; i++){
            if((index & (1 << i)) > 0){
                cardsAsc[index][cnt++] = Card.CARDS[offset + i];
            }
        }
    }

    private static final void calcCardsDesc(int suit, int index, Card[][] cardsDesc){
        cardsDesc[index] = new Card[bitsInByte[index]];
        int offset = suit << 3;
        int cnt = 0;
        for(int  i = 7; i >= 0; i--){
            if((index & (1 << i)) > 0){
                cardsDesc[index][cnt++] = Card.CARDS[offset + i];
            }
        }
    }

    static final Card[] buildList(long cards, Suit[] suits, Card[][][] data){
        // Counts only the low 32 bits: the int cast keeps them and the mask undoes sign extension.
        // A negative long gives an empty list; 0x103 gives 3.
        int bc = cards >= 0 ? Long.bitCount(FULL_CARDSET & (int)cards) : 0;
        Card[] list = new Card[bc];
        if(bc > 0){
            int count = 0;
            for(Suit s : suits){
                // Uses the suit's byte as a table index and appends its prebuilt cards, so the
                // suits array sets the order; suits whose bytes hold all set bits fill exactly bc
                // slots.
                Card[] cc = data[s.index][(int)(cards >>> (s.index << 3) & 255)];
                if(cc.length > 0){
                    System.arraycopy(cc, 0, list, count, cc.length);
                    count += cc.length;
                }
            }
        }
        return list;
    }

    public static final int bitCount(int index) {
        return bitsInByte[index];
    }

    /**
     * ORs the inclusive run first..last, clamped to 0..31, into source; a reversed or wholly
     * negative range returns source unchanged. Example: first 3 and last 5 give d 3 and mask
     * 0b111000.
     */
    static final long buildRange(long source, int first, int last){
        if(first <= last && last >= 0) {
            if (first < 0) first = 0;
            if (last > 31) last = 31;
            int d = last - first + 1;
            long r = ((1L << d) - 1L) << first;
            return source | (r & FULL_CARDSET);
        }
        return source;
    }

    private static final int countBits(int num){
        int cnt = 0;
        while (num > 0){
            cnt += (num & 1);
            num >>= 1;
        }
        return cnt;
    }

    private static final int countFirstBit(int num){
        for(int i = 0; i < 8; i++){
            if((num & (1 << i)) > 0) return i;
        }
        return -1;
    }

    private static final int countLastBit(int num){
        for(int i = 7; i >= 0; i--){
            if((num & (1 << i)) > 0) return i;
        }
        return -1;
    }
}
