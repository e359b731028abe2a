/*
 * Adapts a java.util.Random to RandomProducer by passing each call straight through.
 */
package com.fendezo.core.optional;

import java.util.Random;

public final class RandomAdapter implements RandomProducer {
	private final Random mRandom;

	public RandomAdapter(Random random) {
		mRandom = random;
	}

	@Override
	public double getNextRandom() {
		return mRandom.nextDouble();
	}

	@Override
	public int getNextRandom(int n) {
		// Random.nextInt rejects an n of zero or less.
		return mRandom.nextInt(n);
	}

	@Override
	public void setRandomSeed(long seed) {
		mRandom.setSeed(seed);
	}
	
	@Override
	public RandomProducer newInstance() {
		Random random = mRandom;
		try {
			// Creates a fresh object of the wrapped Random's runtime class through its no-argument
			// constructor; reflection failures are rethrown unchecked.
			return new RandomAdapter(random.getClass().newInstance());
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
