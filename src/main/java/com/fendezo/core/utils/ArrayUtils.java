/*
 * Static helpers over primitive and object arrays that work in place and shallowly: object arrays
 * have their references copied, filled or swapped, and no element is cloned.
 */
package com.fendezo.core.utils;

import java.util.Arrays;

/**
 * copy takes the destination first and copies min(dst.length, src.length) elements; nested
 * arrays are copied into the existing rows of dst, which are never replaced. fill sets every leaf
 * element. exchange swaps two elements (rows, for nested arrays).
 */
public final class ArrayUtils {
    /**
     * The private constructor prevents instances; every member is static.
     */
    private ArrayUtils() {
    }

    public static void copy(int[] dst, int[] src) {
        // When lengths differ, only the shared prefix is copied; e.g. a dst of 5 and a src of 3
        // copy indices 0 to 2 and leave dst[3] and dst[4] unchanged.
        System.arraycopy(src, 0, dst, 0, Math.min(dst.length, src.length));
    }

    public static void copy(double[] dst, double[] src) {
        System.arraycopy(src, 0, dst, 0, Math.min(dst.length, src.length));
    }

    public static void copy(boolean[] dst, boolean[] src) {
        System.arraycopy(src, 0, dst, 0, Math.min(dst.length, src.length));
    }

    public static <T> void copy(T[] dst, T[] src) {
        System.arraycopy(src, 0, dst, 0, Math.min(dst.length, src.length));
    }

    public static void copy(int[][] dst, int[][] src) {
        // Only the first min(dst.length, src.length) rows are visited, and each row pair is cut to
        // its own shorter length; a null row in either array throws NullPointerException when its
        // length is read.
        for (int i = Math.min(dst.length, src.length) - 1; i >= 0; i--) {
            copy(dst[i], src[i]);
        }
    }

    public static void copy(double[][] dst, double[][] src) {
        for (int i = Math.min(dst.length, src.length) - 1; i >= 0; i--) {
            copy(dst[i], src[i]);
        }
    }

    public static <T> void copy(T[][] dst, T[][] src) {
        for (int i = Math.min(dst.length, src.length) - 1; i >= 0; i--) {
            copy(dst[i], src[i]);
        }
    }

    public static void fill(int[] array, int value) {
        Arrays.fill(array, value);
    }

    public static void fill(double[] array, double value) {
        Arrays.fill(array, value);
    }

    public static void fill(short[][] array, short value) {
        // A null row throws NullPointerException from Arrays.fill, after any earlier rows have
        // already been filled.
        for (short[] row : array) {
            Arrays.fill(row, value);
        }
    }

    public static <T> void fill(T[] array, T value) {
        // Every slot receives the same reference, so a mutable value ends up shared by all of
        // them.
        Arrays.fill(array, value);
    }

    public static <T> void fill(T[][] array, T value) {
        for (T[] row : array) {
            Arrays.fill(row, value);
        }
    }

    public static void exchange(int[] array, int i, int j) {
        // When i equals j the array is unchanged; an index out of range throws before anything is
        // written, because both elements are read before either one is stored.
        int t = array[i];
        array[i] = array[j];
        array[j] = t;
    }

    public static void exchange(double[] array, int i, int j) {
        double t = array[i];
        array[i] = array[j];
        array[j] = t;
    }

    public static <T> void exchange(T[] array, int i, int j) {
        T t = array[i];
        array[i] = array[j];
        array[j] = t;
    }
}
