/*
 * Counts the views taking part in one grouped card animation. The start callback runs once all
 * required animations have started, and the end callback once all have ended; cancel suppresses
 * both.
 */
package com.elterel.animation;

public class AnimationEventHandler {
    private int mRequiredAnimations;
    private int mCounter;
    private ProtectedRunnable mOnStart, mOnEnd;
    private boolean mExecuted, mCancelled;

     AnimationEventHandler() {
        super();
    }

    boolean isCancelled() {
        return mCancelled;
    }

    boolean isExecuted() {
        return mExecuted;
    }

    void cancel() {
        mCancelled = true;
    }

    public AnimationEventHandler setOnStart(ProtectedRunnable runnable) {
        mOnStart = runnable;
        return this;
    }

    public AnimationEventHandler setOnEnd(ProtectedRunnable runnable) {
       mOnEnd = runnable;
       return this;
    }

    void setRequiredAnimations(int requiredAnimations) {
        mRequiredAnimations = requiredAnimations;
    }

    /**
     * onStart runs only on the call that brings the count exactly to the required number, for
     * example the third call when three are required.
     */
    void animationStart() {
        mCounter++;
        if(mCounter == mRequiredAnimations) {
            if(mOnStart != null && !mCancelled)
                mOnStart.run();
        }
    }

    /**
     * The count returns to zero only after every started animation has ended, and mExecuted is set
     * only if the handler was not cancelled.
     */
    void animationEnd() {
        mCounter--;
        if(mCounter == 0 && !mCancelled) {
            if(mOnEnd != null)
                mOnEnd.run();
            mExecuted = true;
        }
    }
}
