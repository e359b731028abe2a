/*
 * Overlay that carries a floating copy of a card while the user drags it, then animates it to a
 * destination or back to its source. startDrag stores the per-drag state in mDragInfo, hides the
 * source's card view and adds the floating view. It also posts setup of a drop target taken from
 * the destination's card view. continueDrag moves the floating view, and finishDrag tests it
 * against the enlarged drop area. It then runs a draw or take animation whose end callback
 * restores the right card view, removes the overlay views and notifies the listener. Only one drag
 * exists at a time, and calls made with no active drag are ignored.
 */
package com.elterel.dragndrop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elterel.animation.AnimationProvider;
import com.elterel.animation.Animator;
import com.elterel.animation.ProtectedRunnable;
import com.elterel.common.CardContext;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.view.card.SelectableCardView;

@SuppressLint("ViewConstructor")
public class DragLayer<Card> extends ViewGroup implements AnimationProvider<Card> {
    private static final String TAG = "DragLayer";
    private static final boolean LOGGING = false;

    private final CardContext<Card> mCardContext;
    private final Animator<Card> mAnimator;
    /**
     * Non-null from startDrag until finishDragImmediate. It stays set during the finishing
     * animation, so a new startDrag is refused until that animation ends.
     */
    private DragInfo<Card> mDragInfo;
    private CardDragListener<Card> mCardDragListener;

    /**
     * Not supported, always throws.
     */
    public DragLayer(Context context) {
        super(context);
        throw new UnsupportedOperationException("Don't use this constructor");
    }

    /**
     * Real constructor
     * @param context Context of caller activity
     * @param cardContext Provides basic information about cards
     * @param animator Provides animation environment
     */
    public DragLayer(Context context, CardContext<Card> cardContext, Animator<Card> animator) {
        super(context);

        mCardContext = cardContext;
        mAnimator = animator;

        setWillNotDraw(true);
        setWillNotCacheDrawing(true);
        setDrawingCacheEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first so onLayout can use their measured sizes. The layer itself
        // takes the default View sizing from the specs.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Each child is placed at the absolute x and y in its LayoutParams, relative to this
            // layer, at its measured size. The layer's own bounds are not used.
            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Dropping the drag state on detach also makes any pending posted runnable or animation
        // callback find null and return without acting.
        finishDragImmediate();
    }

    /* Override to allow type-checking of LayoutParams. */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children cannot be inflated from XML into this layer; views must be added in code.
        throw new UnsupportedOperationException();
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height);
    }

    public boolean startDrag(Card card, int x, int y, AnimationProvider<Card> source, AnimationProvider<Card> destination) {
        if (mDragInfo != null) {
            // A second drag while one is active, or still finishing, is refused.
            return false;
        }

        mDragInfo = new DragInfo<>(getContext(), mCardContext, card, source, destination);

        // hide physics card view
        View physicsCardView = source.getCardView(card);
        if (physicsCardView != null) physicsCardView.setVisibility(View.INVISIBLE);

        // addView converts the child's params through checkLayoutParams and generateLayoutParams,
        // so the cast in updateDragView always finds DragLayer.LayoutParams.
        this.addView(mDragInfo.dragView);

        updateDragView(x, y);

        // With no destination, dropRect stays null, so finishDrag always takes the
        // return-to-source branch.
        if (destination != null) {
            // initialize the drop target once pending layout changes are flushed
            post(new Runnable() {
                @Override
                public void run() {
                    // The drag may have ended before this runs. If the destination has no card
                    // view yet, dropRect stays null and no drop is accepted.
                    if (mDragInfo == null) return;
                    if (!mDragInfo.isDropTargetInitialized()) {
                        mDragInfo.initializeDropTarget();
                        if (mDragInfo.isDropTargetInitialized()) addDropTargetView();
                    }
                }
            });
        }

        return true;
    }

    public void continueDrag(int x, int y) {
        if (mDragInfo == null) {
            return;
        }

        updateDragView(x, y);
    }

    private void addDropTargetView() {
        DragInfo<Card> dragInfo = mDragInfo;

        LayoutParams lp = generateDefaultLayoutParams();
        lp.x = dragInfo.destX;
        lp.y = dragInfo.destY;
        // Index 0 puts the target first among the children, so it is drawn beneath the floating
        // card.
        addView(mDragInfo.dropTargetView, 0, lp);
    }

    private void updateDragView(int x, int y) {
        DragInfo<Card> dragInfo = mDragInfo;
        SelectableCardView<Card> dragView = dragInfo.dragView;
        LayoutParams params = (LayoutParams) dragView.getLayoutParams();
        // Offsetting by the full card size puts the touch point at the card's bottom-right corner:
        // x=300 with width 80 gives left 220 and right 300.
        params.x = x - dragInfo.cardWidth;
        params.y = y - dragInfo.cardHeight;

        dragView.requestLayout();
        dragView.invalidate();
    }

    /**
     * @return Whether the card was dropped on its destination (and transfered the ownership) or not
     * (returned to the source)
     */
    public boolean finishDrag() {
        // Returns as soon as the animation starts; the actual cleanup and listener call happen in
        // the animation's end callback.
        final DragInfo<Card> dragInfo = mDragInfo;

        if (dragInfo == null) {
            return false;
        }

        View dragView = dragInfo.dragView;
        int dragViewLeft = dragView.getLeft();
        int dragViewTop = dragView.getTop();
        // Size comes from the card dimensions, not from the view's measured size.
        Rect dragViewRect = new Rect(dragViewLeft, dragViewTop,
                dragViewLeft + dragInfo.cardWidth, dragViewTop + dragInfo.cardHeight);


        // Rect.intersects is strict, so touching edges do not count. Example: drop rect
        // (180,370)-(300,550) and drag rect (260,520)-(340,640) overlap, so the card is dropped.
        if (dragInfo.isDropTargetInitialized() && Rect.intersects(dragViewRect, dragInfo.dropRect)) {
            mAnimator.showAnimation(Animator.ANIMATION_DRAW_CARD, DragLayer.this, dragInfo.destination, mAnimator.newEventHandler().setOnStart(new ProtectedRunnable() {
                @Override
                protected void onRun() {
                    if (mDragInfo == null) return;
                    // The floating view is hidden once the animation begins.
                    mDragInfo.dragView.setVisibility(View.INVISIBLE);
                }
            })
                    .setOnEnd(new ProtectedRunnable() {
                        @Override
                        protected void onRun() {
                            if (mDragInfo == null) return;

                            // show destinations card view
                            View cardView = mDragInfo.destination.getCardView(mDragInfo.card);
                            if (cardView != null) cardView.setVisibility(View.VISIBLE);
                            // The card is captured before finishDragImmediate clears mDragInfo, so
                            // the listener still receives it.
                            final Card card = mDragInfo.card;
                            finishDragImmediate();

                            if (mCardDragListener != null) mCardDragListener.onCardDrop(card);
                        }
                    }), dragInfo.card);

            return true;
        } else {
            mAnimator.showAnimation(Animator.ANIMATION_TAKE_CARD, DragLayer.this, dragInfo.source, mAnimator.newEventHandler().setOnStart(new ProtectedRunnable() {
                @Override
                protected void onRun() {
                    if (mDragInfo == null) return;
                    mDragInfo.dragView.setVisibility(View.INVISIBLE);
                }
            })
                    .setOnEnd(new ProtectedRunnable() {
                        @Override
                        protected void onRun() {
                            if (mDragInfo == null) return;
                            // show physics card view
                            AnimationProvider<Card> source = mDragInfo.source;
                            View cardView = source.getCardView(mDragInfo.card);
                            if (cardView != null) cardView.setVisibility(View.VISIBLE);

                            finishDragImmediate();

                            if (mCardDragListener != null) mCardDragListener.onCardDragCancel(source);
                        }
                    }), dragInfo.card);

            return false;
        }
    }

    /**
     * Removes both views and ends the drag without animation or listener calls. removeView on a
     * view that was never added, such as a drop target that was never set up, does nothing.
     */
    private void finishDragImmediate() {
        final DragInfo<Card> dragInfo = mDragInfo;

        if (dragInfo == null) {
            return;
        }

        this.removeView(dragInfo.dragView);
        this.removeView(dragInfo.dropTargetView);

        mDragInfo = null;
    }

    @Override
    public boolean getDefaultAnimationLocation(int[] location) {
        final DragInfo<Card> dragInfo = mDragInfo;

        if (dragInfo != null) {
            View dragView = dragInfo.dragView;
            location[0] = dragView.getLeft() + getLeft();
            location[1] = dragView.getTop() + getTop();
            return true;
        }
        return false;
    }

    public void setCardDragListener(CardDragListener<Card> listener) {
        mCardDragListener = listener;
    }

    @Override
    public View getCardView(Card card) {
        // The layer keeps no persistent card views, so it has none to report for any card.
        return null;
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Absolute offsets of the child inside the layer, read by onLayout.
         */
        public int x, y;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }
    }

    public interface CardDragListener<Card> {
        /**
         * Both callbacks run only after the finishing animation ends and the drag state has been
         * cleared.
         */
        void onCardDragCancel(AnimationProvider<Card> source);
        void onCardDrop(Card card);
    }

    /**
     * Holds the state of one drag. destX, destY and dropRect stay unset until initializeDropTarget
     * finds the destination's card view.
     */
    static class DragInfo<Card> {
        final int cardWidth;
        final int cardHeight;
        final SelectableCardView<Card> dragView;
        final DropTargetView dropTargetView;
        final AnimationProvider<Card> source;
        final AnimationProvider<Card> destination;
        final Card card;
        int destX;
        int destY;
        Rect dropRect;

        DragInfo(Context context, CardContext<Card> cardContext, Card card, AnimationProvider<Card> source, AnimationProvider<Card> destination) {
            cardWidth = cardContext.getCardWidth();
            cardHeight = cardContext.getCardHeight();
            dragView = new SelectableCardView<>(context, cardContext);
            dragView.setCard(card);
            dropTargetView = new DropTargetView(context, cardContext);
            this.card = card;
            this.source = source;
            this.destination = destination;
        }

        boolean isDropTargetInitialized() {
            return dropRect != null;
        }

        void initializeDropTarget() {
            View destinationCardView = destination.getCardView(card);
            if (destinationCardView == null) return;

            // The position is used directly as layer coordinates for the drop target view and the
            // drop rectangle.
            int[] position = AbstractGameLayout.getViewPosition(destinationCardView);
            destX = position[0];
            destY = position[1];

            dropRect = new Rect(destX, destY, destX + cardWidth, destY + cardHeight);
            // Negative insets grow the rect by a quarter card on each side: an 80x120 card gives a
            // 120x180 drop area, so near misses still count.
            dropRect.inset(-cardWidth / 4, -cardHeight / 4);
        }
    }
}
