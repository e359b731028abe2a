/*
 * Supplies every Constants value from the native "pref" library. Each getter is declared native
 * and final, so the values come only from native code and the Java side holds no data. The library
 * is loaded once, when the class is first initialized. Each constructor call then runs the native
 * init with the given Context. GameInitializer creates one instance and installs it as the
 * Constants singleton.
 */
package com.fendezo.logic;

import android.content.Context;

import com.fendezo.core.optional.Constants;

public final class PrefLogic extends Constants {

    static {
        // Loading the library in the static block means a missing library fails at class
        // initialization, before the constructor can call init.
        System.loadLibrary("pref");
    }
    
    public PrefLogic(Context ctx) {
        init(ctx);
    }

    @Override
    public final native int[] getDesc0Array();

    @Override
    public final native int[] getDesc0GArray();

    @Override
    public final native int getDesc1(int tourPosition);   

    @Override
    public final native int getDesc10(int tourPosition);

    @Override
    public final native int getDesc11(int tourPosition);

    @Override
    public final native int getDesc12(int tourPosition);

    @Override
    public final native int getDesc13(int tourPosition);
  
    @Override
    public final native int getDesc2(int tourPosition);

    @Override
    public final native int getDesc3(int tourPosition);

    @Override
    public final native int getDesc4(int tourPosition);

    @Override
    public final native int getDesc5(int tourPosition);

    @Override
    public final native int getDesc6(int tourPosition);

    @Override
    public final native int getDesc7(int tourPosition);

    @Override
    public final native int getDesc8(int tourPosition);

    @Override
    public final native int getDesc9(int tourPosition);

    @Override
    public final native double getZplDbl(int n, int t, int p);

    @Override
    public final native int[] getZ0Array();

    @Override
    public final native double getZntDbl(int n, int t, int p);

    @Override
    public final native int getZntInt(int n, int t, int p);
    
    @Override
    public final native double getZubDbl(int n, int t, int p);

    @Override
    public final native int getZubInt(int n, int t, int p);

    @Override
    public final native double getZh1Dbl(int tourPosition);

    @Override
    public final native int getZh1Int(int tourPosition);

    @Override
    public final native int getZplInt(int n, int t, int p);
    
    @Override
    public final native double getZubPb(int tourPosition, int order);

    @Override
    public final native double getZ1(int tourPosition, int order);

    /**
     * Receives the Context passed to the constructor. It is private, so only construction can
     * trigger it.
     */
    private final native void init(Context ctx);
}
