/*
 * A layout that owns four reusable MovingCard views and plays one batch of card animations, posted
 * through a Handler. showAnimation wraps the request in a runnable and posts it. When the runnable
 * runs, the i-th card uses the i-th MovingCard. The mode chooses each card's bitmap, its start and
 * end points, and whether it flips or fades. stopCurrentAnimation cancels a batch that has not yet
 * run, pushes its handler's counter up and back down, then clears the animations on every card
 * view.
 */
package com.fendezo.ui.game.animation;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.fendezo.core.cards.Card;
import com.fendezo.core.game.Player;
import com.fendezo.ui.common.CardManager;
import com.fendezo.ui.game.animation.AnimationInterfaces.AnimationSourceProvider;
import com.fendezo.ui.game.animation.AnimationInterfaces.AnimationTargetProvider;
import com.fendezo.ui.game.animation.MovingCard.AnimationBuilder;

import java.util.ArrayList;
import java.util.List;

public class Animator extends RelativeLayout {

	public static final int ANIMATION_SHOW_WIDOW = 1;
	public static final int ANIMATION_HIDE_WIDOW = 2;
	public static final int ANIMATION_SHOW_DISCARD = 3;
	public static final int ANIMATION_HIDE_DISCARD = 4;
	public static final int ANIMATION_SHOW_WIDOW_CARD = 5;
	public static final int ANIMATION_SHOW_PLAYER_CARD = 6;
	public static final int ANIMATION_HIDE_TRICK = 7;
	private static final int MAX_MOVING_CARDS = 4;

	/**
	 * Created once in the constructor and added as children; each batch borrows them by index.
	 */
	private final List<MovingCard> mMovingCardViews = new ArrayList<MovingCard>(MAX_MOVING_CARDS);
	private final Handler mHandler = new Handler();
	/**
	 * The posted batch that has not yet run; cleared when it runs or is stopped.
	 */
	private AnimationRunnable mCurrentAnimation;

	public Animator(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < MAX_MOVING_CARDS; i++) {
			MovingCard card = new MovingCard(context);
			mMovingCardViews.add(card);
			addView(card);
		}
	}

	public void stopCurrentAnimation() {
		if (mCurrentAnimation != null) {
			// Removing the callback keeps the batch from running later. shortRun then moves the
			// handler's counter up and back to its previous value, which from zero fires onEnd.
			mHandler.removeCallbacks(mCurrentAnimation);
			mCurrentAnimation.shortRun();
			mCurrentAnimation = null;
		}
		for (MovingCard card : mMovingCardViews) {
			card.clearAnimation();
		}
		postInvalidate();
	}

	public void showAnimation(int animationMode, AnimationSourceProvider source, AnimationTargetProvider target, AnimationEventHandler handler, Card... cards) {
		// A newer request replaces this reference but does not remove an earlier posted batch;
		// both run in posting order.
		mCurrentAnimation = new AnimationRunnable(animationMode, source, target, handler, cards);
		mHandler.post(mCurrentAnimation);
	}

	private class AnimationRunnable implements Runnable {

		final int animationType;
		final AnimationSourceProvider source;
		final AnimationTargetProvider target;
		final AnimationEventHandler handler;
		final Card[] cards;

		public AnimationRunnable(int animationType, AnimationSourceProvider source, AnimationTargetProvider target, AnimationEventHandler handler, Card... cards) {
			this.animationType = animationType;
			this.source = source;
			this.target = target;
			this.handler = handler;
			this.cards = cards;
		}

		@Override
		public void run() {
			// Clears the reference only if no later showAnimation has replaced it, so stop can
			// still cancel the newer batch.
			if (mCurrentAnimation == this) {
				mCurrentAnimation = null;
			}
			if (handler != null) {
				// The required count is the card count, so onStart fires once every card in this
				// batch has started.
				handler.setRequiredAnimations(cards.length);
			}
			for (int i = 0; i < cards.length; i++) {
				Card card = cards[i];
				// More than four cards makes get throw IndexOutOfBoundsException.
				MovingCard movingCard = mMovingCardViews.get(i);
				AnimationBuilder animationBuilder = movingCard.buildAnimation(handler, card);
				switch (animationType) {
					case ANIMATION_SHOW_WIDOW:
						animationBuilder
								.setCardBitmap(CardManager.getCardBitmap(card))
								.startFromLocation(source)
								.moveToView(target, card);
						break;
					case ANIMATION_HIDE_WIDOW:
						// When the target is closed, the card image is the back and the flip goes
						// from the face to the back; with an open target no flip runs and the face
						// shows throughout.
						animationBuilder
								.setCardBitmap(!target.isOpen() ? CardManager.getCardFaceDown() : CardManager.getCardBitmap(card))
								.startFromView(source, card)
								.moveToView(target, card)
								.flip(!target.isOpen(), CardManager.getCardBitmap(card), false);
						break;
					case ANIMATION_HIDE_DISCARD:
						// Shown face down if the source is closed, then fades out on its way to
						// the target's default location rather than a card view.
						animationBuilder
								.setCardBitmap(!source.isOpen() ? CardManager.getCardFaceDown() : CardManager.getCardBitmap(card))
								.startFromView(source, card)
								.moveToLocation(target)
								.fadeOut();
						break;
					case ANIMATION_SHOW_DISCARD:
						animationBuilder
								.setCardBitmap(!source.isOpen() ? CardManager.getCardFaceDown() : CardManager.getCardBitmap(card))
								.startFromView(source, card)
								.moveToView(target, card);
						break;
					case ANIMATION_SHOW_WIDOW_CARD:
						animationBuilder
								.setCardBitmap(CardManager.getCardBitmap(card))
								.startFromLocation(source)
								.moveToView(target, card);
						break;
					case ANIMATION_SHOW_PLAYER_CARD:
						// The card image is the face, but a closed source turns on a flip from the
						// face-down back to the face, with the direction reversed for
						// Player.Type.RIGHT.
						animationBuilder
								.setCardBitmap(CardManager.getCardBitmap(card))
								.startFromView(source, card)
								.moveToView(target, card)
								.flip(!source.isOpen(), CardManager.getCardFaceDown(), source.getPlayerType() == Player.Type.RIGHT);
						break;
					case ANIMATION_HIDE_TRICK:
						animationBuilder
								.setCardBitmap(CardManager.getCardBitmap(card))
								.startFromView(source, card)
								.moveToLocation(target)
								.fadeOut();
						break;
				}
				// Each builder starts its own animation and reports its start to the shared
				// handler.
				animationBuilder.execute();
			}
			postInvalidate();
		}

		void shortRun() {
			// Called only from stopCurrentAnimation, for a batch that never ran and so started no
			// card animation.
			if (handler != null) {
				handler.animationStart();
				handler.animationEnd();
			}
		}

	}

}
