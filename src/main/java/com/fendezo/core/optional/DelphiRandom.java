/*
 * A linear congruential generator on a 32-bit seed. Each call multiplies by 134775813, adds 1 with
 * int wraparound, and scales the unsigned seed into [0, 1) or [0, n).
 */
package com.fendezo.core.optional;

public final class DelphiRandom implements RandomProducer {
	private int RandSeed;
	private static final double two2neg32 = 1.0 / ( 1L << 32 );

	public DelphiRandom() {
		setRandomSeed(System.currentTimeMillis());
	}

	@Override
	public double getNextRandom() {
		RandSeed = 134775813 * RandSeed + 1;
		return  ( (long)(RandSeed) & 0xFFFFFFFFL) * two2neg32;
	}

	@Override
	public int getNextRandom(int n) {
		RandSeed = 134775813 * RandSeed + 1;
		// The top 32 bits of the unsigned product n × seed give a value in [0, n).
		return (int) ((( 0xFFFFFFFFL & (long) n ) * ( 0xFFFFFFFFL & RandSeed )) >>> 32);
	}

	@Override
	public void setRandomSeed(long seed) {
		RandSeed = (int) seed;
	}
	
	@Override
	public RandomProducer newInstance() {
		return new DelphiRandom();
	}
}
