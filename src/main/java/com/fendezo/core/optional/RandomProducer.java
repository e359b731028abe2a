/*
 * A common source of random numbers: a double, a bounded int, reseeding, and creation of a new
 * producer.
 */
package com.fendezo.core.optional;

public interface RandomProducer {
	double getNextRandom();
	int getNextRandom(int n);
	void setRandomSeed(long seed);
	RandomProducer newInstance();
}
