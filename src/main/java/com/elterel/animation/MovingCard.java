/*
 * Draws one card bitmap and moves it from a start position to an end position, optionally flipping
 * and fading it. Animator asks for an AnimationBuilder, fills in positions, bitmaps and effects
 * from providers, checks isValid, then calls execute. execute builds an AnimationSet and reports
 * the start and end to the shared AnimationEventHandler.
 */
package com.elterel.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import com.elterel.layout.AbstractGameLayout;

public class MovingCard extends View {
    private Bitmap mBitmap;

    public MovingCard(Context context) {
        super(context);
        setDrawingCacheEnabled(false);
        setWillNotCacheDrawing(true);
        setPadding(1, 1, 1, 1);
        // A ViewGroup still draws an invisible child while an animation is attached to it, so the
        // card can be seen only during its move.
        setVisibility(INVISIBLE);
    }

    public AnimationBuilder buildAnimation(AnimationEventHandler handler, int duration) {
        return new AnimationBuilder(handler, duration);
    }

    private void translate(final AnimationBuilder builder) {
        // The final bitmap is set first; a FlipAnimation built below replaces it with the back
        // bitmap until the flip's midpoint.
        setBitmap(builder.cardBitmap);
        final AnimationSet animSet = new AnimationSet(false);

        if(builder.flip) {
            // Flips from backBitmap to cardBitmap, counterclockwise when the card moves leftwards.
            FlipAnimation flip = new FlipAnimation(MovingCard.this, builder.backBitmap, builder.cardBitmap, builder.startX > builder.endX);
            animSet.addAnimation(flip);
        }

        if(builder.fadeOut) {
            AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
            animSet.addAnimation(fade);
        }

        // TranslateAnimation deltas are relative to the view's own position, so absolute positions
        // are converted by subtracting its left and top, minus one more pixel. For example, startX
        // 200 with left 0 gives a start delta of 199.
        int offsetX = getLeft(), offsetY = getTop();
        TranslateAnimation translate = new TranslateAnimation(
                builder.startX - 1 - offsetX,
                builder.endX - 1 - offsetX,
                builder.startY - 1 - offsetY,
                builder.endY - 1 - offsetY);
        animSet.addAnimation(translate);

        animSet.setDuration(builder.duration);
        animSet.setInterpolator(builder.interpolator);
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Hides the source card view when the move starts, so only the moving copy is
                // seen.
                if(builder.hideBefore != null)
                    builder.hideBefore.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each set reports its end once, and the handler fires onEnd after the last one.
                if(builder.handler != null)
                    builder.handler.animationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animSet);
        // The start is reported right after startAnimation instead of in onAnimationStart. This
        // way, the execute calls of one run bring the handler's count to the required number
        // synchronously.
        if(builder.handler != null)
            builder.handler.animationStart();
    }

    public void setBitmap(Bitmap bitmap) {
        if(mBitmap != bitmap) {
            mBitmap = bitmap;
            // A new bitmap may have another size, so a new layout is requested as well as a
            // redraw.
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a bitmap the view asks for zero size.
        int desiredWidth = 0, desiredHeight = 0;
        if(mBitmap != null) {
            desiredWidth = mBitmap.getWidth();
            desiredHeight = mBitmap.getHeight();
        }
        setMeasuredDimension(
                resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mBitmap != null)
            canvas.drawBitmap(mBitmap, 0, 0, null);
    }

    public class AnimationBuilder {
        private final int duration;
        private Bitmap cardBitmap, backBitmap;
        private boolean validStartPos, validEndPos;
        private int startX, startY, endX, endY;
        private Interpolator interpolator;
        private boolean flip, fadeOut;
        private View hideBefore;
        private final AnimationEventHandler handler;

        private AnimationBuilder(AnimationEventHandler handler, int duration) {
            this.handler = handler;
            this.duration = duration;
        }

        public AnimationBuilder setCardBitmap(Bitmap cardBitmap) {
            this.cardBitmap = cardBitmap;
            return this;
        }

        /**
         * Starts from the provider's default location; validStartPos is whatever the provider
         * returns.
         */
        public <Card> AnimationBuilder startFromLocation(AnimationProvider<Card> provider) {
            int[] loc = new int[2];
            validStartPos = provider.getDefaultAnimationLocation(loc);
            startX = loc[0];
            startY = loc[1];
            return this;
        }

        /**
         * Falls back to the default location when the provider has no view for the card. Otherwise
         * the move starts at that view's position, and the view is hidden when the move starts.
         */
        public <Card> AnimationBuilder startFromView(AnimationProvider<Card> provider, Card card) {
            View view = provider.getCardView(card);
            if(view == null)
                return startFromLocation(provider);
            int[] pos = AbstractGameLayout.getViewPosition(view);
            startX = pos[0];
            startY = pos[1];
            hideBefore = view;
            validStartPos = true;
            return this;
        }

        public AnimationBuilder moveToLocation(AnimationProvider<?> provider) {
            int[] loc = new int[2];
            validEndPos = provider.getDefaultAnimationLocation(loc);
            endX = loc[0];
            endY = loc[1];
            return this;
        }

        /**
         * Uses the same fallback as startFromView, but the target view is not hidden.
         */
        public <Card> AnimationBuilder moveToView(AnimationProvider<Card> provider, Card card) {
            View view = provider.getCardView(card);
            if(view == null)
                return moveToLocation(provider);
            int[] pos = AbstractGameLayout.getViewPosition(view);
            endX = pos[0];
            endY = pos[1];
            validEndPos = true;
            return this;
        }

        public AnimationBuilder flip(boolean flipAnimation, Bitmap backBitmap) {
            this.flip = flipAnimation;
            // The back bitmap is kept only for a flip, so a flip with a null back bitmap fails
            // isValid.
            if(flipAnimation)
                this.backBitmap = backBitmap;
            return this;
        }

        public AnimationBuilder fadeOut() {
            this.fadeOut = true;
            return this;
        }

        public AnimationBuilder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        /**
         * Animator drops builders that fail this check before execute, so no move starts without a
         * bitmap or both positions.
         */
        public boolean isValid() {
            return cardBitmap != null && (!flip || backBitmap != null) && validStartPos && validEndPos;
        }

        public void execute() {
            MovingCard.this.translate(this);
        }
    }
}
