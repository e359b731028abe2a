package com.fendezo.core.library;

/**
 * The AI's integer tables, built at class load.
 * <p>
 * Z0 holds every holding of one suit as a row of 8 ranks (0 = seven .. 7 = ace, unused entries
 * 0). Each group DescN has one block per suit length L = 1..8, starting at row DescN[L - 1], and
 * each block lists all C(8, L) holdings of that length, so processSuitMax and processSuitMin
 * always stop at the exact holding. Max groups (Desc0, Desc3) write the ranks ascending, in blocks
 * ordered by ascending rank sum (weakest holding first, strongest last); the other groups are Min
 * groups, writing ranks descending in blocks ordered by descending rank sum. All Min groups list
 * the holdings in the same order, so p = row - DescN[0] names the same holding in every group and
 * is the holding index of Zpl, Znt, Zh1 and Zub. Desc5, Desc6 and Desc7 (1, 2 and 3 ruffs) follow
 * each other, so Zub's index (row - Desc5[0]) is (ruffs - 1) * HOLDINGS + p.
 * <p>
 * The values come from playing one suit round by round (see play) over all equally likely splits
 * of the cards its holder lacks between the two other hands (see spread). Cards known to be out of
 * play (the discard) are taken as the lowest cards the holder lacks, unless a table says otherwise.
 */
public final class Consts {
    static final int HOLDINGS = 255;
    /** Rank masks of the holdings in Min-group order and in Max-group order. */
    static final int[] MIN = holdings(false), MAX = holdings(true);

    public static final int[] Desc0 = new int[8], Desc1 = new int[8], Desc2 = new int[8], Desc3 = new int[8],
            Desc4 = new int[8], Desc5 = new int[8], Desc6 = new int[8], Desc7 = new int[8], Desc8 = new int[8],
            Desc9 = new int[8], Desc10 = new int[8], Desc11 = new int[8], Desc12 = new int[8], Desc13 = new int[8];
    static final int[][] GROUPS = {Desc0, Desc1, Desc2, Desc3, Desc4, Desc5, Desc6, Desc7, Desc8, Desc9, Desc10,
            Desc11, Desc12, Desc13};
    public static final int[] Z0 = new int[GROUPS.length * HOLDINGS * 8];
    /** Desc0's block starts, for the Constants accessors (DefaultConstants); the AI reads Desc0. */
    public static final int[] Desc0G = Desc0;

    /** [cards out 0..4][outcome][p]: the declarer's tricks in the suit, outcome by outcome. */
    public static final int[][][] Zpl_int = new int[5][3][HOLDINGS];
    /** [cards out 0..2][outcome][p]: the same for a no-trump suit the declarer cannot set up. */
    public static final int[][][] Znt_int = new int[3][2][HOLDINGS];
    /** [p]: the most ruffs the defenders can still make against this trump holding. */
    public static final int[] Zh1_int = new int[HOLDINGS];
    /** [cards out 0..2][(ruffs - 1) * HOLDINGS + p][outcome]: the side suit's tricks after the ruffs. */
    public static final int[][][] Zub_int = new int[3][3 * HOLDINGS][3];

    /** The holder leads his top card; the other hand with the lowest card above it wins with it. */
    static final int CASH = 0;
    /**
     * The other hands each play their lowest card; the holder plays his highest card under the
     * higher of them if he can, else his highest card and wins.
     */
    static final int DUCK = 1;
    /**
     * As DUCK, but only the lowest card of the other hands is played: the partner of a misere
     * defender throws his cards of the suit away on other suits.
     */
    static final int CATCH = 2;
    /** The holder leads his lowest card; the other hands play under it if they can. */
    static final int LEAD = 3;

    // Values read from the rounds the holder wins (see value).
    static final int TRICKS = 0, QUICK = 1, FOLLOWED = 2, STOPS = 3, TEMPI = 4, LEFT = 5, RUFFABLE = 6, RUFFED = 7;

    static {
        for (int g = 0; g < GROUPS.length; g++) {
            final boolean max = GROUPS[g] == Desc0 || GROUPS[g] == Desc3;
            final int[] holdings = max ? MAX : MIN;
            for (int p = 0; p < HOLDINGS; p++) {
                final int row = g * HOLDINGS + p;
                int i = row * 8;
                for (int r = 0; r < 8; r++) {
                    final int rank = max ? r : 7 - r;
                    if ((holdings[p] >> rank & 1) != 0) Z0[i++] = rank;
                }
                final int length = Integer.bitCount(holdings[p]);
                if (p == 0 || Integer.bitCount(holdings[p - 1]) != length) GROUPS[g][length - 1] = row;
            }
        }

        for (int p = 0; p < HOLDINGS; p++) {
            final int h = MIN[p];
            // Zpl: the tricks the declarer cashes in the suit, one outcome per trick count (no
            // holding has more than three).
            for (int out = 0; out <= 4; out++) {
                final double[] s = spread(h, others(h, out, false), CASH, TRICKS);
                for (int b = 0; b <= 2; b++) Zpl_int[out][b][p] = outcome(s, b);
            }
            // Znt: only the tricks cashed before the suit first loses the lead.
            for (int out = 0; out <= 2; out++) {
                final double[] s = spread(h, others(h, out, false), CASH, QUICK);
                for (int b = 0; b <= 1; b++) Znt_int[out][b][p] = outcome(s, b);
            }
            // Zh1: the defenders' trumps still left after the declarer's quick trump tricks.
            Zh1_int[p] = (int) Math.round(mean(spread(h, others(h, 0, false), CASH, LEFT)));
            // Zub: one outcome, the suit's mean tricks when the defenders ruff up to that many of
            // the tricks it wins after one of them is void.
            for (int out = 0; out <= 2; out++) {
                for (int ruffs = 1; ruffs <= 3; ruffs++) {
                    Zub_int[out][(ruffs - 1) * HOLDINGS + p][0] =
                            (int) Math.round(mean(spread(h, others(h, out, false), CASH, RUFFED + ruffs)));
                }
            }
        }
    }

    private Consts() {
    }

    /** All non-empty rank masks, by length, then by rank sum (ascending for max, else descending). */
    private static int[] holdings(boolean max) {
        final int[] holdings = new int[HOLDINGS];
        int n = 0;
        for (int length = 1; length <= 8; length++) {
            final int first = n;
            for (int mask = 1; mask <= HOLDINGS; mask++) {
                if (Integer.bitCount(mask) != length) continue;
                int i = n++;
                while (i > first && rankSum(holdings[i - 1]) > rankSum(mask) == max) {
                    holdings[i] = holdings[i - 1];
                    i--;
                }
                holdings[i] = mask;
            }
        }
        return holdings;
    }

    private static int rankSum(int mask) {
        int sum = 0;
        for (int r = 0; r < 8; r++) sum += (mask >> r & 1) * r;
        return sum;
    }

    /** The ranks the holder lacks, less the out lowest (with top: highest) of them. */
    static int others(int held, int out, boolean top) {
        int others = ~held & 0xFF;
        for (int i = 0; i < out && others != 0; i++) {
            others ^= top ? Integer.highestOneBit(others) : others & -others;
        }
        return others;
    }

    /**
     * Plays the holder's cards (rank mask held) against the two other hands o[0] and o[1], one
     * round per card of the holder (in DUCK and CATCH only while an other hand has cards), and
     * returns the rounds the holder wins as a mask (bit r for round r).
     */
    static int play(int held, int[] o, int mode) {
        int won = 0;
        for (int round = 0; held != 0; round++) {
            boolean win = true;
            if (mode == CASH) {
                final int card = Integer.highestOneBit(held);
                final int over = (o[0] | o[1]) & -(card << 1);
                final int beat = over & -over;
                win = over == 0;
                for (int i = 0; i < 2; i++) o[i] ^= (o[i] & beat) != 0 ? beat : o[i] & -o[i];
                held ^= card;
            } else if (mode != LEAD) {
                final int low = mode == DUCK ? (o[0] & -o[0]) | (o[1] & -o[1]) : (o[0] | o[1]) & -(o[0] | o[1]);
                if (low == 0) break;
                o[0] &= ~low;
                o[1] &= ~low;
                final int card = Integer.highestOneBit(held & (Integer.highestOneBit(low) - 1));
                win = card == 0;
                held ^= win ? Integer.highestOneBit(held) : card;
            } else {
                final int card = held & -held;
                for (int i = 0; i < 2; i++) {
                    int c = Integer.highestOneBit(o[i] & (card - 1));
                    if (c == 0 && o[i] != 0) {
                        c = o[i] & -o[i];
                        win = false;
                    }
                    o[i] ^= c;
                }
                held ^= card;
            }
            if (win) won |= 1 << round;
        }
        return won;
    }

    /**
     * One value of a play: TRICKS won, QUICK tricks won before the first lost round, FOLLOWED
     * tricks won while both other hands still had cards, STOPS tricks won while either still had
     * one, TEMPI rounds lost before the last won round, LEFT cards the other hands still hold after
     * the quick tricks, RUFFABLE tricks won after one of them was void, RUFFED + n the tricks won
     * less n of the ruffable ones.
     */
    static int value(int won, int a, int b, int kind) {
        final int quick = Integer.numberOfTrailingZeros(~won);
        final int ruffable = Integer.bitCount(won >> Math.min(a, b));
        switch (kind) {
            case TRICKS:
                return Integer.bitCount(won);
            case QUICK:
                return quick;
            case FOLLOWED:
                return Integer.bitCount(won & ((1 << Math.min(a, b)) - 1));
            case STOPS:
                return Integer.bitCount(won & ((1 << Math.max(a, b)) - 1));
            case TEMPI:
                return 32 - Integer.numberOfLeadingZeros(won) - Integer.bitCount(won);
            case LEFT:
                return Math.max(0, a - quick) + Math.max(0, b - quick);
            case RUFFABLE:
                return ruffable;
            default:
                return Integer.bitCount(won) - Math.min(kind - RUFFED, ruffable);
        }
    }

    /** The probability of each value 0..8 over all equally likely splits of others. */
    static double[] spread(int held, int others, int mode, int kind) {
        final double[] spread = new double[9];
        final int n = Integer.bitCount(others);
        for (int split = 0; split < 1 << n; split++) {
            final int[] o = new int[2];
            int i = 0;
            for (int c = others; c != 0; c ^= c & -c) o[split >> i++ & 1] |= c & -c;
            final int a = Integer.bitCount(o[0]), b = Integer.bitCount(o[1]);
            spread[value(play(held, o, mode), a, b, kind)] += 1.0 / (1 << n);
        }
        return spread;
    }

    /** The b-th value (counting up) that has a probability, or 0 if there are fewer. */
    static int outcome(double[] spread, int b) {
        for (int v = 0; v < spread.length; v++) {
            if (spread[v] > 0 && b-- == 0) return v;
        }
        return 0;
    }

    static double mean(double[] spread) {
        double mean = 0;
        for (int v = 0; v < spread.length; v++) mean += v * spread[v];
        return mean;
    }
}
