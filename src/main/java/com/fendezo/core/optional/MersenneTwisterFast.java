package com.fendezo.core.optional;

import java.util.Random;

/**
 * MT19937 (Matsumoto and Nishimura) behind the java.util.Random interface. Not thread-safe.
 */
public class MersenneTwisterFast extends Random {
	private static final int N = 624;
	private static final int M = 397;
	private static final int MATRIX_A = 0x9908b0df;
	private static final int UPPER_MASK = 0x80000000;
	private static final int LOWER_MASK = 0x7fffffff;

	// No initializers: Random's constructor calls setSeed before this class's initializers would
	// run, and they would wipe the state it set.
	private int[] mt;
	private int mti;

	public MersenneTwisterFast() {
		super();
	}

	/**
	 * Seeds from the low 32 bits, as MT19937's init_genrand does.
	 */
	@Override
	public synchronized void setSeed(long seed) {
		super.setSeed(seed);
		if (mt == null) {
			mt = new int[N];
		}
		mt[0] = (int) seed;
		for (mti = 1; mti < N; mti++) {
			mt[mti] = 1812433253 * (mt[mti - 1] ^ (mt[mti - 1] >>> 30)) + mti;
		}
	}

	@Override
	protected int next(int bits) {
		if (mti >= N) {
			for (int k = 0; k < N; k++) {
				int y = (mt[k] & UPPER_MASK) | (mt[(k + 1) % N] & LOWER_MASK);
				mt[k] = mt[(k + M) % N] ^ (y >>> 1) ^ ((y & 1) != 0 ? MATRIX_A : 0);
			}
			mti = 0;
		}
		int y = mt[mti++];
		y ^= y >>> 11;
		y ^= (y << 7) & 0x9d2c5680;
		y ^= (y << 15) & 0xefc60000;
		y ^= y >>> 18;
		return y >>> (32 - bits);
	}
}
