/*
 * Supplies the Constants values by reading straight from static tables, Consts for integer data
 * and ConstsFloat for double data. Each getter either hands back a whole table or indexes into one
 * with the caller's indices. No getter checks bounds, so an index outside a table throws
 * ArrayIndexOutOfBoundsException. The class keeps no state of its own.
 */
package com.fendezo.core.optional.defaults;

import com.fendezo.core.library.Consts;
import com.fendezo.core.library.ConstsFloat;
import com.fendezo.core.optional.Constants;

public final class DefaultConstants extends Constants {

    /**
     * Get Z0 array.
     */
    @Override
    public final int[] getZ0Array() {
        // Returns the shared static array itself, not a copy, so callers must treat it as
        // read-only or every later reader sees the change.
        return Consts.Z0;
    }
    
    /**
     * Get Z1[i][j].
     */
    @Override
    public final double getZ1(int i, int j) {
        return ConstsFloat.Z1[i][j];
    }
    
    /**
     * Get Desc0 array.
     */
    @Override
    public final int[] getDesc0Array() {
        // Like getZ0Array, this hands out the shared array rather than a copy.
        return Consts.Desc0;
    }
    
    /**
     * Get Desc0G array.
     */
    @Override
    public final int[] getDesc0GArray() {
        return Consts.Desc0G;
    }

    /**
     * The getDesc1 to getDesc13 methods return one element of the matching Consts array rather
     * than the array itself.
     */
    @Override
    public final int getDesc1(int i) {
        return Consts.Desc1[i];
    }

    @Override
    public final int getDesc2(int i) {
        return Consts.Desc2[i];
    }

    @Override
    public final int getDesc3(int i) {
        return Consts.Desc3[i];
    }

    @Override
    public final int getDesc4(int i) {
        return Consts.Desc4[i];
    }

    @Override
    public final int getDesc5(int i) {
        return Consts.Desc5[i];
    }

    @Override
    public final int getDesc6(int i) {
        return Consts.Desc6[i];
    }

    @Override
    public final int getDesc7(int i) {
        return Consts.Desc7[i];
    }

    @Override
    public final int getDesc8(int i) {
        return Consts.Desc8[i];
    }

    @Override
    public final int getDesc9(int i) {
        return Consts.Desc9[i];
    }

    @Override
    public final int getDesc10(int i) {
        return Consts.Desc10[i];
    }

    @Override
    public final int getDesc11(int i) {
        return Consts.Desc11[i];
    }

    @Override
    public final int getDesc12(int i) {
        return Consts.Desc12[i];
    }

    @Override
    public final int getDesc13(int i) {
        return Consts.Desc13[i];
    }
    
    /**
     * The Znt, Zpl and Zub getters come in pairs: the int one reads Consts and the double one
     * reads ConstsFloat, applying the three indices in the order given.
     */
    @Override
    public final int getZntInt(int p, int s, int n) {
        return Consts.Znt_int[p][s][n];
    }

    @Override
    public final double getZntDbl(int p, int s, int n) {
        return ConstsFloat.Znt_dbl[p][s][n];
    }

    @Override
    public final int getZplInt(int p, int s, int l) {
        return Consts.Zpl_int[p][s][l];
    }

    @Override
    public final double getZplDbl(int p, int s, int l) {
        return ConstsFloat.Zpl_dbl[p][s][l];
    }

    @Override
    public final int getZubInt(int p, int s, int u) {
        return Consts.Zub_int[p][s][u];
    }

    @Override
    public final double getZubDbl(int p, int s, int u) {
        return ConstsFloat.Zub_dbl[p][s][u];
    }

    @Override
    public final int getZh1Int(int delta) {
        return Consts.Zh1_int[delta];
    }

    @Override
    public final double getZh1Dbl(int delta) {
        return ConstsFloat.Zh1_dbl[delta];
    }

    /**
     * Reads a two-dimensional double table, first index x and then y.
     */
    @Override
    public final double getZubPb(int x, int y) {
        return ConstsFloat.Zub_Pb[x][y];
    }
}
