/*
 * Plays short card-movement animations above the game layout by reusing a fixed pool of MovingCard
 * child views. showAnimation wraps its arguments in an AnimationRunnable and posts it to the
 * view's Handler. When the runnable runs, each valid card gets an AnimationBuilder filled from the
 * source and target providers, and the shared AnimationEventHandler counts the started and ended
 * views to fire its callbacks. finishCurrentAnimation and cancelCurrentAnimation both act on the
 * staged runnable and on the running handler: the first still fires the callbacks, the second
 * suppresses them.
 */
package com.elterel.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.elterel.common.CardContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Animator<Card> extends RelativeLayout {
    private static final String TAG = Animator.class.getSimpleName();

    /**
     * These type codes are passed to showAnimation and chosen among in buildAnimations. Any other
     * value leaves the builder without a bitmap, so it fails isValid and is dropped.
     */
    public static final int ANIMATION_CARD_APPEARANCE = 1;
    public static final int ANIMATION_CARD_DISAPPEARANCE = 2;
    public static final int ANIMATION_DRAW_CARD = 3;
    public static final int ANIMATION_DRAW_CARD_OPEN = 4;
    public static final int ANIMATION_TAKE_CARD = 5;

    private final CardContext<Card> mCardContext;
    private final List<MovingCard> mMovingCardViews = new ArrayList<MovingCard>();
    private final Handler mHandler = new Handler();
    /**
     * The posted runnable that has not run yet; it is cleared when it runs, finishes or is
     * cancelled.
     */
    private AnimationRunnable mStagedAnimation;
    /**
     * Held weakly, so this reference alone does not keep the handler alive. It is used to cancel
     * the handler and to warn when it is replaced too early.
     */
    private WeakReference<AnimationEventHandler> mRunningAnimationHandlerRef;
    /**
     * Duration in milliseconds given to each builder; it is zero until setAnimationDuration is
     * called.
     */
    private int mAnimationDuration;

    @SuppressWarnings("UnusedDeclaration")
    private Animator(Context context) {
        super(context);
        throw new UnsupportedOperationException();
    }

    public Animator(Context context, CardContext<Card> cardContext, int maxConcurrentCount) {
        super(context);
        if(cardContext == null)
            throw new IllegalArgumentException("CardImageProvider cannot be null");
        mCardContext = cardContext;
        // One MovingCard per concurrent card. buildAnimations picks the view by the card's index,
        // so passing more cards than maxConcurrentCount throws IndexOutOfBoundsException from the
        // list.
        for(int i=0; i<maxConcurrentCount; i++) {
            MovingCard card = new MovingCard(context);
            mMovingCardViews.add(card);
            addView(card);
        }
        // The container draws nothing itself; only its MovingCard children are drawn.
        setWillNotDraw(true);
        setWillNotCacheDrawing(true);
        setDrawingCacheEnabled(false);
    }

    public void finishCurrentAnimation() {
        if(mStagedAnimation != null) {
            // Removing the posted runnable before shortRun stops it from also running later and
            // moving the cards.
            mHandler.removeCallbacks(mStagedAnimation);
            // shortRun fires onStart and onEnd without moving any card.
            mStagedAnimation.shortRun();
            mStagedAnimation = null;
        }
        // Stops any card that is still moving from an earlier run.
        for(MovingCard card : mMovingCardViews)
            card.clearAnimation();
        postInvalidate();
    }

    public void cancelCurrentAnimation() {
        if(mStagedAnimation != null) {
            mHandler.removeCallbacks(mStagedAnimation);
            mStagedAnimation = null;
        }
        AnimationEventHandler handler = null;
        if(mRunningAnimationHandlerRef != null)
            handler = mRunningAnimationHandlerRef.get();
        if(handler != null) {
            // Once the handler is cancelled, onStart and onEnd no longer run when the cleared
            // views report their start or end.
            handler.cancel();
            mRunningAnimationHandlerRef = null;
        }
        for(MovingCard card : mMovingCardViews)
            card.clearAnimation();
        postInvalidate();
    }

    /**
     * With closeCurrent true, the pending animation is completed through shortRun (callbacks only,
     * no movement) before the new one is staged.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void showAnimation(boolean closeCurrent, int type, AnimationProvider<Card> source, AnimationProvider<Card> target, AnimationEventHandler eventHandler, Card... cards) {
        if(closeCurrent)
            finishCurrentAnimation();
        showAnimation(type, source, target, eventHandler, cards);
    }

    public void showAnimation(int type, AnimationProvider<Card> source, AnimationProvider<Card> target, AnimationEventHandler eventHandler, Card... cards) {
        mStagedAnimation = new AnimationRunnable(type, source, target, eventHandler, cards);
        if(mRunningAnimationHandlerRef != null) {
            AnimationEventHandler handler = mRunningAnimationHandlerRef.get();
            // Warns only when the previous handler is still alive and has neither finished nor
            // been cancelled.
            if(handler != null && !handler.isExecuted() && !handler.isCancelled())
                Log.w(TAG, "Attempt to rewrite old animation event handler!");
        }
        mRunningAnimationHandlerRef = new WeakReference<AnimationEventHandler>(eventHandler);
        // The runnable runs later on the Handler's looper, not inside this call, so no card moves
        // before then.
        mHandler.post(mStagedAnimation);
    }

    /**
     * Callers outside this package must get handlers here, because the AnimationEventHandler
     * constructor is package-private.
     */
    public AnimationEventHandler newEventHandler() {
        return new AnimationEventHandler();
    }

    public int getAnimationDuration() {
        return mAnimationDuration;
    }

    public void setAnimationDuration(int animationDuration) {
        mAnimationDuration = animationDuration;
    }

    private class AnimationRunnable implements Runnable {
        final int animationType;
        final AnimationProvider<Card> source, target;
        final AnimationEventHandler handler;
        final Card[] cards;

        public AnimationRunnable(int animationType, AnimationProvider<Card> source, AnimationProvider<Card> target, AnimationEventHandler handler, Card[] cards) {
            super();
            this.animationType = animationType;
            this.source = source;
            this.target = target;
            this.handler = handler;
            this.cards = cards;
        }

        private MovingCard.AnimationBuilder[] buildAnimations() {
            AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
            List<MovingCard.AnimationBuilder> builders = new ArrayList<MovingCard.AnimationBuilder>(cards.length);
            for(int i=0; i<cards.length; i++) {
                Card card = cards[i];
                // A skipped card still takes up its index, so card i always uses MovingCard i.
                if(card == null || !mCardContext.isValid(card))
                    continue;
                MovingCard movingCard = mMovingCardViews.get(i);
                MovingCard.AnimationBuilder builder = movingCard.buildAnimation(handler, mAnimationDuration);
                builder.setInterpolator(accelerateDecelerateInterpolator);
                Bitmap cardBitmap = mCardContext.getCardBitmap(card);
                switch(animationType) {
                    case ANIMATION_CARD_APPEARANCE:
                        builder.setCardBitmap(cardBitmap).startFromLocation(source).moveToView(target, card);
                        break;
                    case ANIMATION_CARD_DISAPPEARANCE:
                        // The card's face is shown only if the source is open; the card then fades
                        // out while moving to the target's default location.
                        builder.setCardBitmap(source.isOpen() ? cardBitmap : mCardContext.getCardFaceDown()).startFromView(source, card).moveToLocation(target).fadeOut();
                        break;
                    case ANIMATION_DRAW_CARD_OPEN:
                        // The card flips from face-down to face only when the source is closed;
                        // from an open source it moves without flipping.
                        builder.setCardBitmap(cardBitmap).startFromView(source, card).moveToView(target, card).flip(!source.isOpen(), mCardContext.getCardFaceDown());
                        break;
                    case ANIMATION_DRAW_CARD:
                        builder.setCardBitmap(source.isOpen() ? cardBitmap : mCardContext.getCardFaceDown()).startFromView(source, card).moveToView(target, card);
                        break;
                    case ANIMATION_TAKE_CARD:
                        // The final bitmap matches whether the target is open. The card flips from
                        // the source's look only when source and target differ; for example, a
                        // closed source and an open target flip from face-down to the face.
                        builder.setCardBitmap(target.isOpen() ? cardBitmap : mCardContext.getCardFaceDown())
                                .startFromView(source, card)
                                .moveToView(target, card)
                                .flip(target.isOpen() != source.isOpen(), source.isOpen() ? cardBitmap : mCardContext.getCardFaceDown());
                }
                if(builder.isValid()) // skip invalid builders
                    builders.add(builder);
            }
            return builders.toArray(new MovingCard.AnimationBuilder[builders.size()]);
        }

        @Override
        public void run() {
            // Cleared first if still the staged one, so a finish or cancel triggered during this
            // run does not shortRun it again, and a newer staged one can still be removed.
            if(mStagedAnimation == this)
                mStagedAnimation = null;
            MovingCard.AnimationBuilder[] builders = buildAnimations();
            if(builders.length == 0) { // invalid animation
                shortRun();
                return;
            }
            if(handler != null)
                handler.setRequiredAnimations(builders.length);
            for(MovingCard.AnimationBuilder builder : builders)
                builder.execute();
            postInvalidate();
        }

        /**
         * Fires the handler's callbacks as if one animation started and ended at once, without
         * touching the card views.
         */
        void shortRun() {
            if(handler != null) {
                handler.setRequiredAnimations(1);
                handler.animationStart();
                handler.animationEnd();
            }
        }
    }
}
