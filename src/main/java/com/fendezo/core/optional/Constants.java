/*
 * Defines an abstract source of integer and double lookup values, keyed by a tour position, an
 * order or an (n, t, p) triple, and holds one process-wide instance of it in a static field.
 * Callers install an implementation with setInstance and read it back with getInstance. In this
 * program GameInitializer installs a PrefLogic, and uninitialize resets the instance to null.
 */
package com.fendezo.core.optional;

public abstract class Constants {

	private static Constants mInstance;
	
	/**
	 * Returns null until setInstance has been called, and again after it is called with null.
	 */
	public static final Constants getInstance() {
		return mInstance;
	}
	
	public static final void setInstance(Constants constants) {
		mInstance = constants;
	}

	public abstract int[] getDesc0Array();
	public abstract int[] getDesc0GArray();
	public abstract int getDesc1(int tourPosition);
	public abstract int getDesc2(int tourPosition);
	public abstract int getDesc3(int tourPosition);
	public abstract int getDesc4(int tourPosition);
	public abstract int getDesc5(int tourPosition);
	public abstract int getDesc6(int tourPosition);
	public abstract int getDesc7(int tourPosition);
	public abstract int getDesc8(int tourPosition);
	public abstract int getDesc9(int tourPosition);
	public abstract int getDesc10(int tourPosition);
	public abstract int getDesc11(int tourPosition);
	public abstract int getDesc12(int tourPosition);
	public abstract int getDesc13(int tourPosition);
	
	public abstract int[] getZ0Array();
	public abstract double getZ1(int tourPosition, int order);
	public abstract double getZh1Dbl(int tourPosition);
	public abstract int getZh1Int(int tourPosition);
	public abstract double getZntDbl(int n, int t, int p);
	public abstract int getZntInt(int n, int t, int p);
	public abstract double getZplDbl(int n, int t, int p);
	public abstract int getZplInt(int n, int t, int p);
	public abstract double getZubDbl(int n, int t, int p);
	public abstract int getZubInt(int n, int t, int p);
	public abstract double getZubPb(int tourPosition, int order);
}
