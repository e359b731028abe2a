/*
 * Turns touches on a card view into card selection, using one of three strategies that newInstance
 * picks from a CardSelectionMethod. onTouch drops events meant for any view other than the one the
 * handler was built for, and passes the rest to handleOnTouch. The double-click and table-click
 * handlers find the card under the finger and change the selection through the card view's
 * internal container. The drag-and-drop handler keeps the card touched on press and reports its
 * drag phases to the view's selection listener.
 */
package com.elterel.view.card;

import android.view.MotionEvent;
import android.view.View;

import com.elterel.util.UiHelper;

public abstract class CardSelectionHandler<Card extends Enum<Card>> {

    /**
     * The card view whose children are hit-tested; it is set once, at construction.
     */
    protected final AbstractCardView<Card> mCardView;

    protected CardSelectionHandler(final AbstractCardView<Card> cardView) {
        mCardView = cardView;
    }

    public final boolean onTouch(final View v, final MotionEvent event) {
        // This is a reference comparison: for any view other than its own card view, the handler
        // returns false and leaves the event unconsumed.
        if (mCardView != v) {
            return false;
        }
        return handleOnTouch(event);
    }

    protected abstract boolean handleOnTouch(MotionEvent event);

    public static <Card extends Enum<Card>> CardSelectionHandler<Card> newInstance(
        final AbstractCardView<Card> cardView, final CardSelectionMethod selection) {
        // Returns null for a null method and for any method not listed below, so callers must cope
        // with having no handler.
        if (selection == null) {
            return null;
        }
        switch (selection) {
        case DOUBLE_CLICK:
            return new DoubleClickHandler<Card>(cardView);
        case TABLE_CLICK:
            return new TableClickHandler<Card>(cardView);
        case DRAG_AND_DROP:
            return new DragAndDropHandler<Card>(cardView);
        default:
            return null;
        }
    }

    static class DoubleClickHandler<Card extends Enum<Card>> extends CardSelectionHandler<Card> {

        private View mLastView;

        protected DoubleClickHandler(final AbstractCardView<Card> cardView) {
            super(cardView);
        }

        @Override
        protected boolean handleOnTouch(final MotionEvent event) {
            // Touches are ignored unless the view is open and in edit mode; returning false lets
            // the event reach other handlers.
            if (!mCardView.isOpen() || mCardView.isNotInEditMode()) {
                return false;
            }
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            // Touch coordinates are truncated to ints before the child under them is looked up;
            // empty space or any child that is not a SelectableCardView leaves the event
            // unconsumed.
            final View v = UiHelper.getChildViewAt(mCardView, x, y);
            if (v == null || !(v instanceof SelectableCardView)) {
                return false;
            }
            final SelectableCardView<Card> cardView = (SelectableCardView<Card>) v;
            final Card card = cardView.getCard();
            final AbstractCardContainer<Card> internalCards = mCardView.getInternalCards();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press on a card that addToSelection rejects (returns false) applies the
                // current selection instead of adding the card.
                if (!internalCards.addToSelection(card)) {
                    mCardView.applyCardSelection();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // While sliding, a card is added only when the finger reaches a different child
                // than the last handled one, so staying on one card does not add it again on every
                // move event.
                if (mLastView != v) {
                    internalCards.addToSelection(card);
                }
                break;

            // Up, cancel and every other action are not consumed and do not reset mLastView, so it
            // keeps the last card across gestures.
            default:
                return false;
            }
            mLastView = v;
            return true;
        }
    }

    static class TableClickHandler<Card extends Enum<Card>> extends CardSelectionHandler<Card> {

        private View mLastView;

        protected TableClickHandler(final AbstractCardView<Card> cardView) {
            super(cardView);
        }

        @Override
        protected boolean handleOnTouch(final MotionEvent event) {
            if (!mCardView.isOpen() || mCardView.isNotInEditMode()) {
                return false;
            }
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            final View v = UiHelper.getChildViewAt(mCardView, x, y);
            if (v == null || !(v instanceof SelectableCardView)) {
                return false;
            }
            final SelectableCardView<Card> cardView = (SelectableCardView<Card>) v;
            final Card card = cardView.getCard();
            final AbstractCardContainer<Card> internalCards = mCardView.getInternalCards();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press toggles the card: when addToSelection returns false, the card is removed
                // from the selection instead.
                if (!internalCards.addToSelection(card)) {
                    internalCards.removeFromSelection(card);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Sliding only adds cards and never removes them, unlike a press.
                if (mLastView != v) {
                    internalCards.addToSelection(card);
                }
                break;

            default:
                return false;
            }
            mLastView = v;
            return true;
        }
    }

    static class DragAndDropHandler<Card extends Enum<Card>> extends CardSelectionHandler<Card> {

        private SelectableCardView<Card> mDragView;

        protected DragAndDropHandler(final AbstractCardView<Card> cardView) {
            super(cardView);
        }

        @Override
        protected boolean handleOnTouch(final MotionEvent event) {
            // The listener is read again on each event, so setting or clearing it mid-gesture
            // takes effect on the next event.
            final AbstractCardView.SelectionListener<Card> listener = mCardView.getSelectionListener();

            final int x = (int) event.getX();
            final int y = (int) event.getY();

            // drag phase passed to the listener: 1 - down, 2 - move, 3 - up or cancel
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Open and edit mode are checked only on press; once a drag has started, move and
                // up events are reported even if the view has since closed.
                if (!mCardView.isOpen() || mCardView.isNotInEditMode()) {
                    return false;
                }
                final View child = UiHelper.getChildViewAt(mCardView, x, y);

                // A press outside any card still returns true and consumes the gesture, but
                // mDragView stays null after the previous up or cancel, so the following move and
                // up events report nothing.
                if (child != null && (child instanceof SelectableCardView)) {
                    mDragView = (SelectableCardView<Card>) child;
                    if (listener != null) {
                        listener.onCardDrag(mCardView, mDragView.getCard(), x, y, AbstractCardView.SelectionListener.DRAG_STATE_STARTING);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mDragView != null && listener != null) {
                    listener.onCardDrag(mCardView, mDragView.getCard(), x, y, AbstractCardView.SelectionListener.DRAG_STATE_MOVING);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragView != null && listener != null) {
                    listener.onCardDrag(mCardView, mDragView.getCard(), x, y, AbstractCardView.SelectionListener.DRAG_STATE_ENDING);
                }
                // Cleared on up or cancel even without a listener, so the next gesture starts with
                // no dragged card.
                mDragView = null;
                break;

            default:
                return false;
            }
            return true;
        }
    }
}
