/*
 * Lists every bid in declaration order, and next() and prev() walk that order by ordinal, with
 * BID_NONE and BID_BACK_DISCARD as end markers. Each constant carries a level, a trump, an unwidow
 * flag and a trickCount. trickCount equals the level for trump contracts and is 0 for pass, misère
 * and the markers. The static block copies the constants into BIDS, collects the ordinary bids and
 * fills a level-by-trump table that getOrdinal reads.
 */
package com.fendezo.core.base;

import com.fendezo.core.cards.Suit;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

public enum Bid {
    BID_NONE,
    BID_PASS(6),
    BID_6_SPADES(6, Suit.SPADES),
    BID_6_CLUBS(6, Suit.CLUBS),
    BID_6_DIAMONDS(6, Suit.DIAMONDS),
    BID_6_HEARTS(6, Suit.HEARTS),
    BID_6_NO_TRUMP(6, Suit.NO_TRUMP),
    BID_7_SPADES(7, Suit.SPADES),
    BID_7_CLUBS(7, Suit.CLUBS),
    BID_7_DIAMONDS(7, Suit.DIAMONDS),
    BID_7_HEARTS(7, Suit.HEARTS),
    BID_7_NO_TRUMP(7, Suit.NO_TRUMP),
    BID_8_SPADES(8, Suit.SPADES),
    BID_8_CLUBS(8, Suit.CLUBS),
    BID_8_DIAMONDS(8, Suit.DIAMONDS),
    BID_8_HEARTS(8, Suit.HEARTS),
    BID_8_NO_TRUMP(8, Suit.NO_TRUMP),
    BID_MISERE(9),
    BID_9_SPADES(9, Suit.SPADES),
    BID_9_CLUBS(9, Suit.CLUBS),
    BID_9_DIAMONDS(9, Suit.DIAMONDS),
    BID_9_HEARTS(9, Suit.HEARTS),
    BID_9_NO_TRUMP(9, Suit.NO_TRUMP),
    BID_MISERE_NW(9, true),
    BID_9_SPADES_NW(9, Suit.SPADES, true),
    BID_9_CLUBS_NW(9, Suit.CLUBS, true),
    BID_9_DIAMONDS_NW(9, Suit.DIAMONDS, true),
    BID_9_HEARTS_NW(9, Suit.HEARTS, true),
    BID_9_NO_TRUMP_NW(9, Suit.NO_TRUMP, true),
    BID_10_SPADES(10, Suit.SPADES),
    BID_10_CLUBS(10, Suit.CLUBS),
    BID_10_DIAMONDS(10, Suit.DIAMONDS),
    BID_10_HEARTS(10, Suit.HEARTS),
    BID_10_NO_TRUMP(10, Suit.NO_TRUMP),
    BID_10_SPADES_NW(10, Suit.SPADES, true),
    BID_10_CLUBS_NW(10, Suit.CLUBS, true),
    BID_10_DIAMONDS_NW(10, Suit.DIAMONDS, true),
    BID_10_HEARTS_NW(10, Suit.HEARTS, true),
    BID_10_NO_TRUMP_NW(10, Suit.NO_TRUMP, true),
    BID_WITHOUT_3,
    BID_BACK_DISCARD;

    public static final int MAX_LEVEL = 10;
    public static final int MIN_LEVEL = 6;
    public static final int[] LEVELS = {6, 7, 8, 9, 10};

    /**
     * Rows are levels 6 to 10, indexed by level - MIN_LEVEL, and columns are Suit.index. Only
     * ordinary bids are stored, so a level-9 lookup gives a BID_9_* constant and never its _NW
     * variant.
     */
    private static final Bid[][] sBidLevelMap = new Bid[LEVELS.length][Suit.TRUMPS.length];

    /**
     * LAST is BID_WITHOUT_3, not BID_BACK_DISCARD, which is declared after it.
     */
    public static final Bid LAST = BID_WITHOUT_3;
    public static final Collection<Bid> MISERES = Collections.unmodifiableCollection(EnumSet.of(BID_MISERE, BID_MISERE_NW));
    public static final Collection<Bid> MISERES_PASS = Collections.unmodifiableCollection(EnumSet.of(BID_PASS, BID_MISERE, BID_MISERE_NW));
    public static final Collection<Bid> LEVEL_6 = Collections.unmodifiableCollection(EnumSet.range(BID_6_SPADES, BID_6_NO_TRUMP));
    public static final Collection<Bid> LEVEL_7 = Collections.unmodifiableCollection(EnumSet.range(BID_7_SPADES, BID_7_NO_TRUMP));

    public static final Bid[] BIDS;
    public static final Collection<Bid> ORDINARY;

    static {
        Bid[] bids = values();
        BIDS = new Bid[bids.length];
        System.arraycopy(bids, 0, BIDS, 0, BIDS.length);

        Collection<Bid> ordinary = EnumSet.noneOf(Bid.class);
        for (Bid bid : BIDS) {
            // A bid is ordinary when it names trumps (trickCount > 0) and is not an _NW bid.
            if (bid.trickCount > 0 && !bid.unwidow) {
                ordinary.add(bid);
            }
        }
        ORDINARY = Collections.unmodifiableCollection(ordinary);
        for (Bid bid : ordinary) {
            // For example, BID_8_HEARTS goes to row 8 - 6 = 2, in column Suit.HEARTS.index.
            sBidLevelMap[bid.level - MIN_LEVEL][bid.trump.index] = bid;
        }
    }

    /**
     * Equal to the ordinal, so BIDS[index] is this constant.
     */
    public final int index = ordinal();
    public final Suit trump;
    public final boolean unwidow;
    public final int level;
    public final int trickCount;

    Bid() {
        trump = Suit.NONE;
        unwidow = false;
        level = 0;
        trickCount = 0;
    }

    Bid(int level, Suit trump) {
        this.trump = trump;
        unwidow = false;
        this.level = level;
        this.trickCount = level;
    }

    /**
     * Used by BID_MISERE_NW: it has a level but no trump, so trickCount stays 0.
     */
    Bid(int level, boolean unwidow) {
        this.trump = Suit.NONE;
        this.unwidow = unwidow;
        this.level = level;
        this.trickCount = 0;
    }

    Bid(int level, Suit trump, boolean unwidow) {
        this.trump = trump;
        this.unwidow = unwidow;
        this.level = level;
        this.trickCount = level;
    }

    /**
     * Used by BID_PASS (level 6) and BID_MISERE (level 9); neither gets a trump or tricks.
     */
    Bid(int level) {
        this.trump = Suit.NONE;
        this.unwidow = false;
        this.level = level;
        this.trickCount = 0;
    }

    public Bid next() {
        // BID_WITHOUT_3.next() is BID_BACK_DISCARD, and BID_BACK_DISCARD.next() returns itself.
        return index + 1 < BIDS.length ? BIDS[index + 1] : BID_BACK_DISCARD;
    }

    public Bid prev() {
        return index > 0 ? BIDS[index - 1] : BID_NONE;
    }

    public boolean noTrump() {
        return trump == Suit.NO_TRUMP;
    }

    public boolean isLow() {
        // True only for the level-6 and level-7 trump contracts, no-trump included.
        return trickCount <= 7 && trump != Suit.NONE;
    }

    public boolean isMisere() {
        return MISERES.contains(this);
    }

    public int customIntLevel() {
        int level = 0;
        switch(this) {
            case BID_PASS:
                level = 0;
                break;
            case BID_MISERE_NW:
            case BID_MISERE:
                level = -1;
                break;
            default:
                if(trickCount > 0) {
                    // For example, BID_8_CLUBS gives 8 - 5 = 3; BID_NONE and the markers keep 0.
                    level = trickCount - 5;
                }
        }
        return level;
    }

    public static Bid getOrdinal(int bidLevel, Suit trump) {
        if(bidLevel == 0 || trump == Suit.NONE) {
            return BID_NONE;
        }
        // Any level above 10 maps to BID_BACK_DISCARD instead of a table lookup.
        if(bidLevel > MAX_LEVEL) {
            return BID_BACK_DISCARD;
        }
        return sBidLevelMap[bidLevel - MIN_LEVEL][trump.index];
    }
}
