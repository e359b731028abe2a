/*
 * Lists the card ranks in ascending order after a NONE placeholder; index is ordinal minus one, so
 * R_7 is 0, ACE is 7 and NONE is -1.
 */
package com.fendezo.core.cards;

/***
 * Фигурность
 */
public enum Rank {
    NONE,

    R_7,
    R_8,
    R_9,
    R_10,

    JACK,
    QUEEN,
    KING,
    ACE;

    public static final Rank[] RANKS;

    static {
        final Rank[] ranks = Rank.values();
        RANKS = new Rank[ranks.length - 1];
        // Skips NONE, so RANKS[i].index equals i for every real rank.
        System.arraycopy(ranks, 1, RANKS, 0, RANKS.length);
    }


    public final int index = ordinal() - 1;

    public final boolean isValidRank = index >= 0;

    public Rank prev() {
        return index > 0 ? RANKS[index - 1] : NONE;
    }

    public static Rank fromIndex(int index) {
        if (index < 0) {
            return NONE;
        }
        // Indexes above 7 throw ArrayIndexOutOfBoundsException.
        return RANKS[index];
    }

    public final boolean checkRange(Rank first, Rank last) {
        return first.index <= index && index <= last.index;
    }
}
