/*
 * Counts the starts and ends of one batch of card animations. onStart runs when the number of
 * starts equals the required count, and onEnd runs when the counter drops back to zero.
 */
package com.fendezo.ui.game.animation;

public class AnimationEventHandler {

	private ProtectedRunnable mOnStart, mOnEnd;
	private int mRequiredAnimations = 0;
	private int mCounter = 0;
	
	public AnimationEventHandler setOnStart(ProtectedRunnable onStart) {
		this.mOnStart = onStart;
		return this;
	}

	public AnimationEventHandler setOnEnd(ProtectedRunnable onEnd) {
		this.mOnEnd = onEnd;
		return this;
	}

	void setRequiredAnimations(int requiredAnimations) {
		this.mRequiredAnimations = requiredAnimations;
	}

	void animationStart() {
		mCounter++;
		// With three required animations, the third start triggers onStart.
		if (mCounter == mRequiredAnimations && mOnStart != null) {
			mOnStart.run();
		}
	}

	void animationEnd() {
		mCounter--;
		if (mCounter == 0 && mOnEnd != null) {
			mOnEnd.run();
		}
	}
	
}
