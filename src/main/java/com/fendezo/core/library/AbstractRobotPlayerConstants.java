/*
 * Tuning tables: TryLimits gives tries by cards in hand (rows 0 to 10) and speed ordinal (columns
 * 0 to 4), and TimeLimits caps the look-over count per ordinal.
 */
package com.fendezo.core.library;

public final class AbstractRobotPlayerConstants {
    private AbstractRobotPlayerConstants() {}
    static final int[][] TryLimits = {
            new int[]{0, 0, 0, 0, 0},
            {1, 1, 1, 1, 1},
            {2, 4, 8, 8, 20},
            {2, 4, 8, 16, 40},
            {3, 4, 8, 32, 80},
            {6, 12, 24, 48, 120},
            {5, 10, 20, 40, 80},
            {4, 8, 16, 32, 64},
            {3, 6, 12, 24, 48},
            {2, 4, 8, 16, 32},
            {2, 4, 8, 16, 32}
    };
    static final int[] TimeLimits = new int[]{25000, 50000, 100000, 200000, 400000};

}
