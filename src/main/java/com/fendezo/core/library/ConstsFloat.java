package com.fendezo.core.library;

import static com.fendezo.core.library.Consts.*;

/**
 * The AI's floating-point tables, built at class load from the same plays as Consts (see there for
 * the row layout and the play rules).
 */
public final class ConstsFloat {
    /** [0..2][Z0 row]: three values per holding; what they mean depends on the group. */
    public static final double[][] Z1 = new double[3][Z0.length / 8];
    /** [cards out 0..4][outcome][p]: the probability of each outcome of Consts.Zpl_int. */
    public static final double[][][] Zpl_dbl = new double[5][3][HOLDINGS];
    /** [cards out 0..2][outcome][p]: the probability of each outcome of Consts.Znt_int. */
    public static final double[][][] Znt_dbl = new double[3][2][HOLDINGS];
    /** [p]: the probability that the defenders have a trump left to ruff with (Consts.Zh1_int). */
    public static final double[] Zh1_dbl = new double[HOLDINGS];
    /** [cards out 0..2][(ruffs - 1) * HOLDINGS + p][outcome]: Consts.Zub_int's single outcome is certain. */
    public static final double[][][] Zub_dbl = new double[3][3 * HOLDINGS][3];
    /** [cards out 0..2][(ruffs - 1) * HOLDINGS + p]: the probability that the suit can be ruffed that often. */
    public static final double[][] Zub_Pb = new double[3][3 * HOLDINGS];

    static {
        for (int p = 0; p < HOLDINGS; p++) {
            final int h = MIN[p];
            for (int out = 0; out <= 4; out++) {
                final double[] s = spread(h, others(h, out, false), CASH, TRICKS);
                for (int b = 0; b <= 2; b++) Zpl_dbl[out][b][p] = chance(s, b);
            }
            for (int out = 0; out <= 2; out++) {
                final double[] s = spread(h, others(h, out, false), CASH, QUICK);
                for (int b = 0; b <= 1; b++) Znt_dbl[out][b][p] = chance(s, b);
            }
            Zh1_dbl[p] = 1.0 - spread(h, others(h, 0, false), CASH, LEFT)[0];
            for (int out = 0; out <= 2; out++) {
                final double[] s = spread(h, others(h, out, false), CASH, RUFFABLE);
                for (int ruffs = 1; ruffs <= 3; ruffs++) {
                    Zub_dbl[out][(ruffs - 1) * HOLDINGS + p][0] = 1.0;
                    // the chance that at least that many of its tricks come after a defender is void
                    for (int v = ruffs; v < s.length; v++) Zub_Pb[out][(ruffs - 1) * HOLDINGS + p] += s[v];
                }
            }

            final int hi = MAX[p];
            final int all = others(hi, 0, false);
            // Desc0, all-pass: [0] tricks taken when the others lead the suit (used alone for
            // suits of 1 to 4 cards: the best case of a long suit), [2] when its holder has to lead
            // it himself (the worst case), [1] their mean.
            final int pass = Desc0[0] + p;
            Z1[0][pass] = mean(spread(hi, all, DUCK, TRICKS));
            Z1[2][pass] = mean(spread(hi, all, LEAD, TRICKS));
            Z1[1][pass] = (Z1[0][pass] + Z1[2][pass]) / 2;
            // Desc3, misere: [v] tricks taken when the defenders lead the suit and v of its cards,
            // the holder's highest, are in the discard.
            for (int v = 0; v <= 2; v++) Z1[v][Desc3[0] + p] = mean(spread(hi, others(hi, v, true), CATCH, TRICKS));

            final int lo = others(h, 0, false);
            // Desc8, defender's side suit in a trump game: tricks won while both others follow.
            Z1[0][Desc8[0] + p] = mean(spread(h, lo, CASH, FOLLOWED));
            // Desc9, defender's trumps: every trick won.
            Z1[0][Desc9[0] + p] = mean(spread(h, lo, CASH, TRICKS));
            // Desc10, defender in no-trump: the tricks cashed before the suit first loses.
            Z1[0][Desc10[0] + p] = mean(spread(h, lo, CASH, QUICK));
            // Desc11 and Desc12, the suit to throw a card from in all-pass: the smallest key
            // (tricks, top rank, length) goes first, so the negated tricks and top rank put the
            // suit that takes the most tricks first. Desc12 serves the suit of the first trick,
            // whose ranks are lowered past its three played cards: the top three are out.
            for (int g = 0; g <= 1; g++) {
                final int row = (g == 0 ? Desc11[0] : Desc12[0]) + p;
                Z1[0][row] = -mean(spread(h, others(h, 3 * g, true), DUCK, TRICKS));
                Z1[1][row] = -(31 - Integer.numberOfLeadingZeros(h));
                Z1[2][row] = Integer.bitCount(h);
            }
            // Desc13, declarer's no-trump model: [0] Temp, the tricks lost before the suit's last
            // trick; [1] Stop, the tricks won while the others still hold the suit; [2] TrHope,
            // every trick won.
            final int nt = Desc13[0] + p;
            Z1[0][nt] = mean(spread(h, lo, CASH, TEMPI));
            Z1[1][nt] = mean(spread(h, lo, CASH, STOPS));
            Z1[2][nt] = mean(spread(h, lo, CASH, TRICKS));
        }
    }

    private ConstsFloat() {
    }

    /** The probability of the b-th value (counting up) that has one, or 0 if there are fewer. */
    private static double chance(double[] spread, int b) {
        for (double c : spread) {
            if (c > 0 && b-- == 0) return c;
        }
        return 0;
    }
}
