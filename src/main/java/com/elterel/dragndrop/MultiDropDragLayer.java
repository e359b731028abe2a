/*
 * An overlay view group that runs one card drag at a time: tryStartDragging hands out a
 * DragBuilder, the caller sets source, destination and drop zones, and start adds a floating card
 * view plus one target view per zone. continueDrag moves the floating card and highlights the zone
 * it overlaps. finishDrag picks that zone and plays either a draw animation to the destination or
 * a take animation back to the source; when it ends, the drag state is removed and the listener
 * hears of the drop or the cancel. All drag state lives in one DragInfo, and a null DragInfo means
 * no drag is running. Children are placed at the x and y held in this class's LayoutParams.
 */
package com.elterel.dragndrop;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elterel.animation.AnimationProvider;
import com.elterel.animation.Animator;
import com.elterel.animation.ProtectedRunnable;
import com.elterel.common.CardContext;
import com.elterel.view.card.SelectableCardView;

import java.util.ArrayList;

/**
 * As an AnimationProvider it reports the floating card's position as the animation origin, owns no
 * card views of its own and is always open.
 */
public class MultiDropDragLayer<Card> extends ViewGroup implements AnimationProvider<Card> {
    private static final boolean LOGGING = false;
    private static final String TAG = "DragLayer";

    private final CardContext<Card> mCardContext;
    private final Animator<Card> mAnimator;

    /**
     * Set only between startDrag and finishDragImmediate; tryStartDragging refuses to begin a
     * second drag while it is set.
     */
    private DragInfo<Card> mDragInfo;

    private CardDragListener<Card> mCardDragListener;

    /**
     * Always throws, because the final card context and animator can only be supplied through the
     * three-argument constructor.
     */
    public MultiDropDragLayer(Context context) {
        super(context);
        throw new UnsupportedOperationException("Don't use this constructor");
    }

    public MultiDropDragLayer(Context context, CardContext<Card> cardContext, Animator<Card> animator) {
        super(context);
        mCardContext = cardContext;
        mAnimator = animator;
        setWillNotDraw(true);
        setWillNotCacheDrawing(true);
        setDrawingCacheEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first so onLayout can use their measured sizes; super then sizes
        // this layer from the specs alone.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each child is placed at its own lp.x and lp.y at its measured size, whatever bounds this
        // layer itself receives.
        int childrenCount = getChildCount();
        for (int i = 0; i<childrenCount; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends any running drag with no animation and no listener call, so no floating or target
        // views stay behind.
        finishDragImmediate();
    }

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
        // Inflating children from XML attributes is not supported.
        throw new UnsupportedOperationException();
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height carry over; x and y start at 0, so a converted child sits at the
        // top-left corner.
        return new LayoutParams(p.width, p.height);
    }

    public DragBuilder<Card> tryStartDragging(Card card) {
        // Returns null while a drag is running, so callers must check the result before building.
        if (mDragInfo != null) return null;
        return new DragBuilder<>(this, card);
    }

    void startDrag(DragBuilder<Card> builder, int x, int y) {
        Card card = builder.card;
        mDragInfo = new DragInfo<>(getContext(), mCardContext, builder);

        View sourceView = mDragInfo.source.getCardView(card);
        // The source's own card view is hidden so that only the floating copy shows the card
        // during the drag.
        if (sourceView != null) sourceView.setVisibility(INVISIBLE);

        mDragInfo.addDragView(this, x, y);
        // Targets are added after the drag view but inserted at index 0, so they draw beneath it.
        mDragInfo.addDropTargets(this);
    }

    public void continueDrag(int x, int y) {
        // Moves made when no drag is running are ignored.
        if (mDragInfo == null) return;

        mDragInfo.updateDragView(x, y);
        mDragInfo.highlightDropTarget(x, y);
    }

    /**
     * The zone is returned at once, before the animation runs; the listener is told only when the
     * animation ends. The result is null both when no drag is running and when the card overlaps
     * no zone.
     */
    public DropZone finishDrag(int x, int y) {
        if (mDragInfo == null) return null;

        mDragInfo.updateDragView(x, y);
        final DropZone dropZone = mDragInfo.findDropTarget(x, y);

        if (dropZone != null) {
            mAnimator.showAnimation(Animator.ANIMATION_DRAW_CARD, this, mDragInfo.destination, mAnimator.newEventHandler()
                    .setOnStart(new ProtectedRunnable() {
                        @Override
                        protected void onRun() {
                            // mDragInfo may already have been cleared, for example by detaching
                            // from the window, before the animation calls back.
                            if (mDragInfo == null) return;
                            mDragInfo.dragView.setVisibility(INVISIBLE);
                        }
                    })
                    .setOnEnd(new ProtectedRunnable() {
                        @Override
                        protected void onRun() {
                            if (mDragInfo == null) return;

                            View destinationView = mDragInfo.destination.getCardView(mDragInfo.card);
                            if (destinationView != null) destinationView.setVisibility(VISIBLE);

                            // The card must be read before finishDragImmediate, because that call
                            // sets mDragInfo to null.
                            Card card = mDragInfo.card;

                            finishDragImmediate();

                            // State is cleared before the listener runs, so the listener can start
                            // a new drag from inside the callback.
                            if (mCardDragListener != null) mCardDragListener.onCardDrop(card, dropZone);
                        }
                    }), mDragInfo.card);
        } else {
            mAnimator.showAnimation(Animator.ANIMATION_TAKE_CARD, this, mDragInfo.source, mAnimator.newEventHandler()
                    .setOnStart(new ProtectedRunnable() {
                        @Override
                        protected void onRun() {
                            if (mDragInfo == null) return;
                            mDragInfo.dragView.setVisibility(INVISIBLE);
                        }
                    })
                    .setOnEnd(new ProtectedRunnable() {
                        @Override
                        protected void onRun() {
                            if (mDragInfo == null) return;

                            // The source is kept in a local because finishDragImmediate clears
                            // mDragInfo before the listener needs it.
                            AnimationProvider<Card> source = mDragInfo.source;
                            View sourceView = source.getCardView(mDragInfo.card);
                            if (sourceView != null) sourceView.setVisibility(VISIBLE);

                            finishDragImmediate();

                            if (mCardDragListener != null) mCardDragListener.onCardDragCancel(source);
                        }
                    }), mDragInfo.card);
        }
        return dropZone;
    }

    private void finishDragImmediate() {
        // Calling this again after the drag has ended does nothing.
        if (mDragInfo == null) return;

        mDragInfo.removeDragView(this);
        mDragInfo.removeDropTargets(this);

        mDragInfo = null;
    }

    @Override
    public boolean getDefaultAnimationLocation(int[] xy) {
        DragInfo<Card> info = mDragInfo;

        if (info != null) {
            View cardView = info.dragView;
            // The floating card's offset within this layer plus the layer's own offset gives a
            // position in the parent's coordinates; with no drag, xy is left untouched and false
            // is returned.
            xy[0] = cardView.getLeft() + getLeft();
            xy[1] = cardView.getTop() + getTop();
            return true;
        } else {
            return false;
        }
    }

    public void setCardDragListener(CardDragListener<Card> cardDragListener) {
        mCardDragListener = cardDragListener;
    }

    @Override
    public View getCardView(Card card) {
        return null;
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    /**
     * Collects the drag's settings; nothing changes on screen until start is called.
     */
    public static class DragBuilder<Card> {
        private final MultiDropDragLayer<Card> mOwner;
        private final ArrayList<DropZone> mDropZones;

        AnimationProvider<Card> source;
        AnimationProvider<Card> destination;
        final Card card;

        DragBuilder(MultiDropDragLayer<Card> owner, Card card) {
            mOwner = owner;

            mDropZones = new ArrayList<>();
            this.card = card;
        }

        public void setSource(AnimationProvider<Card> source) {
            this.source = source;
        }

        public void setDestination(AnimationProvider<Card> destination) {
            this.destination = destination;
        }

        /**
         * Zones keep the order they were added in, and when the card overlaps several, the
         * earliest one wins. x and y are the top-left corner of a card placed in the zone.
         */
        public void addDropTarget(String tag, int x, int y) {
            mDropZones.add(new DropZone(tag, x, y));
        }

        public void start(int x, int y) {
            mOwner.startDrag(this, x, y);
        }
    }

    /**
     * Copies the builder's settings into parallel arrays indexed by zone, so later changes to the
     * builder do not affect a running drag.
     */
    static final class DragInfo<Card> {
        final AnimationProvider<Card> source;
        final AnimationProvider<Card> destination;

        final SelectableCardView<Card> dragView;
        final Card card;
        final int cardWidth, cardHeight;

        private final DropZone[] dropZones;

        private final Rect[] dropRects;
        private final DropTargetView[] dropViews;
        private final int dropCount;

        private Rect mTempRect;

        DragInfo(Context context, CardContext<Card> cardContext, DragBuilder<Card> builder) {
            cardWidth = cardContext.getCardWidth();
            cardHeight = cardContext.getCardHeight();

            dragView = new SelectableCardView<>(context, cardContext);
            dragView.setCard(builder.card);
            card = builder.card;

            source = builder.source;
            destination = builder.destination;

            dropCount = builder.mDropZones.size();
            dropZones = new DropZone[dropCount];
            builder.mDropZones.toArray(dropZones);
            dropRects = new Rect[dropCount];
            dropViews = new DropTargetView[dropCount];

            for (int i = 0; i < dropCount; i++) {
                DropZone dropZone = dropZones[i];

                // Drop area is the card bounds grown by a quarter card on every side
                Rect dropRect = new Rect(dropZone.x, dropZone.y, dropZone.x + cardWidth, dropZone.y + cardHeight);
                // For a card of 80 by 120, the insets are -20 and -30, so a zone at (100, 100)
                // accepts the rect (80, 70, 200, 250).
                dropRect.inset(-cardWidth / 4, -cardHeight / 4);
                dropRects[i] = dropRect;

                dropViews[i] = new DropTargetView(context, cardContext, false);
            }
        }

        private int dropTargetIndex(int x, int y) {
            // Created on first use and reused on every later move.
            if (mTempRect == null) mTempRect = new Rect();

            // Bounds of the dragged card, which sits up and left of the touch point
            mTempRect.set(x - cardWidth, y - cardHeight, x - cardWidth + cardWidth, y - cardHeight + cardHeight);

            // With an 80 by 120 card and touch at (200, 300), the card rect is (120, 180, 200,
            // 300). Rect.intersects needs a strict overlap, so rects that only share an edge do
            // not match; -1 means no zone.
            for (int i = 0; i < dropCount; i++) {
                Rect rect = dropRects[i];

                if (Rect.intersects(rect, mTempRect)) {
                    return i;
                }
            }

            return -1;
        }

        DropZone findDropTarget(int x, int y) {
            int index = dropTargetIndex(x, y);

            return (index >= 0) ? dropZones[index] : null;
        }

        void highlightDropTarget(int x, int y) {
            int index = dropTargetIndex(x, y);

            for (int i = 0; i < dropCount; i++) {
                // Every target is switched off except the matched one; with index -1, all are
                // switched off.
                dropViews[i].setHighlighted(i == index);
            }
        }

        void addDragView(MultiDropDragLayer<Card> dragLayer, int x, int y) {
            LayoutParams lp = dragLayer.generateDefaultLayoutParams();
            // The touch point sits at the card's bottom-right corner; this offset matches
            // dropTargetIndex, so what the user sees and what is hit-tested agree.
            lp.x = x - cardWidth;
            lp.y = y - cardHeight;

            dragLayer.addView(dragView, lp);
        }

        void updateDragView(int x, int y) {
            LayoutParams lp = (LayoutParams) dragView.getLayoutParams();
            lp.x = x - cardWidth;
            lp.y = y - cardHeight;

            // A new layout pass is needed because onLayout reads the position from these layout
            // params.
            dragView.requestLayout();
            dragView.invalidate();
        }

        void removeDragView(MultiDropDragLayer<Card> dragLayer) {
            dragLayer.removeView(dragView);
        }

        void addDropTargets(MultiDropDragLayer<Card> dragLayer) {
            for (int i = 0; i < dropCount; i++) {
                DropZone dropZone = dropZones[i];
                LayoutParams lp = dragLayer.generateDefaultLayoutParams();
                lp.x = dropZone.x;
                lp.y = dropZone.y;

                dragLayer.addView(dropViews[i], 0, lp);
            }
        }

        void removeDropTargets(MultiDropDragLayer<Card> dragLayer) {
            for (int i = 0; i < dropCount; i++) {
                dragLayer.removeView(dropViews[i]);
            }
        }
    }

    /**
     * x and y give the child's top-left corner within the layer; onLayout reads them on every
     * pass.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int x;
        public int y;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Both callbacks run after the end animation, once the drag state has already been cleared.
     */
    public interface CardDragListener<Card> {
        void onCardDragCancel(AnimationProvider<Card> source);
        void onCardDrop(Card card, DropZone dropZone);
    }

    /**
     * The tag lets the listener tell zones apart; x and y are the values given to addDropTarget.
     */
    public static final class DropZone {
        public final String tag;
        public final int x;
        public final int y;

        DropZone(String tag, int x, int y) {
            this.tag = tag;
            this.x = x;
            this.y = y;
        }
    }
}
