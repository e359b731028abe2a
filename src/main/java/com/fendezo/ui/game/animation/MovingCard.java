/*
 * An ImageView, invisible at first, that carries a card bitmap from a start point to an end point,
 * optionally flipping or fading it. AnimationBuilder collects the bitmaps, the two points and the
 * effects; execute passes it to translate. translate builds one AnimationSet, hides the source
 * card view when the set starts, and reports the start and end to the AnimationEventHandler.
 */
package com.fendezo.ui.game.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.fendezo.core.cards.Card;
import com.fendezo.ui.common.CommonHelper;
import com.fendezo.ui.common.PrefSettings;
import com.fendezo.ui.game.animation.AnimationInterfaces.AnimationSourceProvider;
import com.fendezo.ui.game.animation.AnimationInterfaces.AnimationTargetProvider;

public class MovingCard extends ImageView {

	public MovingCard(Context context) {
		super(context);
		// The padding is subtracted again from the coordinates in translate, so the bitmap rather
		// than the padding lands on the target point.
		setPadding(AnimationParams.PADDING, AnimationParams.PADDING, AnimationParams.PADDING, AnimationParams.PADDING);
		setVisibility(View.INVISIBLE);
	}

	public AnimationBuilder buildAnimation(AnimationEventHandler handler, Card card) {
		return new AnimationBuilder(handler, card);
	}

	private void translate(final AnimationBuilder builder) {
		// Set first; a FlipAnimation added below replaces it with the back bitmap until the
		// midpoint.
		setImageBitmap(builder.cardBitmap);

		// With false, the child animations do not share the set's interpolator.
		AnimationSet set = new AnimationSet(false);

		if (builder.flip) {
			set.addAnimation(new FlipAnimation(this, builder.backBitmap, builder.cardBitmap, builder.flipCCV));
		}
		if (builder.fadeOut) {
			set.addAnimation(new AlphaAnimation(AnimationParams.FROM_ALPHA, AnimationParams.TO_ALPHA));
		}
		// TranslateAnimation offsets are relative to the view's laid-out position, so each point
		// becomes a delta from it: a view at (0,0) with start (100,50) and padding 1 begins at
		// offset (99,49).
		int currentX = getLeft();
		int currentY = getTop();
		int oldX = builder.startX - AnimationParams.PADDING;
		int oldY = builder.startY - AnimationParams.PADDING;
		int newX = builder.endX - AnimationParams.PADDING;
		int newY = builder.endY - AnimationParams.PADDING;
		TranslateAnimation translateAnimation = new TranslateAnimation(oldX - currentX, newX - currentX, oldY - currentY, newY - currentY);
		set.addAnimation(translateAnimation);

		// The flip, fade and movement share one duration, so the flip's midpoint falls halfway
		// along the trip.
		set.setDuration(PrefSettings.getAnimationTimeout());
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Hides the card's own view as its moving copy appears, so the card is not seen
				// twice.
				if (builder.hideBefore != null) {
					builder.hideBefore.setVisibility(INVISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (builder.handler != null) {
					builder.handler.animationEnd();
				}
			}
		});
		// The start is reported here, right after startAnimation, while the end comes from the
		// listener.
		startAnimation(set);
		if (builder.handler != null) {
			builder.handler.animationStart();
		}
	}

	public class AnimationBuilder {

		/**
		 * May be null, in which case translate reports nothing.
		 */
		private final AnimationEventHandler handler;

		private Bitmap cardBitmap;
		private Bitmap backBitmap;
		/**
		 * Set only by startFromView; a start from a location leaves it null and hides nothing.
		 */
		private View hideBefore;

		private int startX, startY;
		private int endX, endY;
		private boolean flip;
		private boolean flipCCV;
		private boolean fadeOut;

		private AnimationBuilder(AnimationEventHandler handler, Card card) {
			this.handler = handler;
		}

		public AnimationBuilder setCardBitmap(Bitmap cardBitmap) {
			this.cardBitmap = cardBitmap;
			return this;
		}

		public AnimationBuilder startFromLocation(AnimationSourceProvider source) {
			int[] xy = new int[2];
			source.getDefaultAnimationLocation(xy);
			this.startX = xy[0];
			this.startY = xy[1];
			return this;
		}

		public AnimationBuilder startFromView(AnimationSourceProvider source, Card card) {
			View view = source.getCardView(card);
			int[] xy = new int[2];
			CommonHelper.getViewPosition(view, xy);
			this.startX = xy[0];
			this.startY = xy[1];
			this.hideBefore = view;
			return this;
		}

		public AnimationBuilder moveToLocation(AnimationTargetProvider target) {
			int[] xy = new int[2];
			target.getDefaultAnimationLocation(xy);
			this.endX = xy[0];
			this.endY = xy[1];
			return this;
		}

		public AnimationBuilder moveToView(AnimationTargetProvider target, Card card) {
			View view = target.getCardView(card);
			int[] xy = new int[2];
			CommonHelper.getViewPosition(view, xy);
			this.endX = xy[0];
			this.endY = xy[1];
			return this;
		}

		/**
		 * The back bitmap and direction are stored only when flip is true; otherwise the earlier
		 * values remain but translate does not use them.
		 */
		public AnimationBuilder flip(boolean flip, Bitmap backBitmap, boolean flipCCV) {
			this.flip = flip;
			if (flip) {
				this.backBitmap = backBitmap;
				this.flipCCV = flipCCV;
			}
			return this;
		}

		public AnimationBuilder fadeOut() {
			this.fadeOut = true;
			return this;
		}

		public void execute() {
			translate(this);
		}

	}
}
