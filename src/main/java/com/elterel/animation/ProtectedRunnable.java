/*
 * Wraps onRun so that it runs at most once; the flag is set only after onRun returns normally.
 */
package com.elterel.animation;

public abstract class ProtectedRunnable implements Runnable {

	private boolean mExecuted;

	public boolean isExecuted() {
		return mExecuted;
	}

	@Override public void run() {
		if (!mExecuted) {
			onRun();
			mExecuted = true;
		}
	}

	protected abstract void onRun();

}
