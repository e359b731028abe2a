/*
 * Shows a two-slot card area (the widow or a discard) as a view group with two card views, and
 * handles the service events that fill, open and clear it. dispatchAction records the last action,
 * open flag, player and turn code. getControllerState and controllerClick read those fields to
 * decide whether a click is allowed and what to broadcast. Card slots and card views are paired by
 * index, and the first mCardCount slots hold the current cards. onMeasure computes each child's
 * position into the custom LayoutParams, and onLayout applies those positions.
 */
package com.fendezo.ui.game.views.cards;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elterel.animation.AnimationProvider;
import com.elterel.view.card.CardSelectionMethod;
import com.elterel.view.card.SelectableCardView;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.utils.ArrayUtils;
import com.fendezo.ui.common.CardManager;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.game.PrefCardContext;
import com.fendezo.ui.game.interfaces.ClickableControllerClient;
import com.fendezo.ui.game.interfaces.ControllerState;
import com.fendezo.ui.service.data.PlayerTurnData;
import com.fendezo.ui.service.data.PlayerTurnParams;
import com.fendezo.ui.service.messages.MessageUtils;
import com.fendezo.ui.service.messages.ServiceEvent;
import com.fendezo.ui.service.messages.ServiceEventType;

import java.util.Arrays;

public class WidowView extends ViewGroup implements ClickableControllerClient, AnimationProvider<Card> {

    private static final boolean DEBUG = false;

    /**
     * Holds the two SelectableCardView children, typed as Object and cast on use; index i shows
     * the card in mCards[i].
     */
    private final Object[] mCardImages = new Object[2];
    private final Card[] mCards = new Card[2];

    /**
     * Number of filled slots at the front of mCards, from 0 to 2; appends and removals happen at
     * this index.
     */
    private int mCardCount;
    private boolean mAutoClick;
    private boolean mOpen;

    private ServiceEventType mLastAction;
    private PlayerType mPlayerType;
    private long mTurnCode;
    private Paint mDebugPaint = new Paint();

    public WidowView(Context context) {
        super(context);
        mDebugPaint.setAntiAlias(true);
        mDebugPaint.setColor(0xffff0000);
        mDebugPaint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < mCardImages.length; i++) {
            // Each slot's view starts invisible and is added without layout params, so ViewGroup
            // gives it one from generateDefaultLayoutParams.
            SelectableCardView cardView = new SelectableCardView<>(context, PrefCardContext.getInstance());
            cardView.setVisibility(View.INVISIBLE);
            addView(cardView);
            mCardImages[i] = cardView;
        }
    }

    private void updateAllViews(boolean makeVisible) {
        updateViews(makeVisible, false);
    }

    private void updateNewViews(boolean makeVisible) {
        updateViews(makeVisible, true);
    }

    private void updateViews(boolean makeVisible, boolean onlyChanged) {
        // Cards are shown face-value only when the open flag is set or the last recorded action is
        // SHOW_WIDOW; otherwise each view is given Card.NONE instead of its card.
        boolean open = mOpen || mLastAction == ServiceEventType.SHOW_WIDOW;
        Card[] cards = mCards;
        for (int i = 0; i < mCardImages.length; i++) {
            SelectableCardView cardView = (SelectableCardView) mCardImages[i];
            Card card = cards[i];
            // In changed-only mode, a slot whose view already holds the same card instance is left
            // alone, including its visibility.
            if (onlyChanged && card == cardView.getCard()) continue;

            // A null or invalid card always hides its slot, whatever makeVisible says.
            if (card != null && card.isValidCard) {
                cardView.setCard(open ? card : Card.NONE);
                cardView.setVisibility(makeVisible ? View.VISIBLE : View.INVISIBLE);
            } else {
                cardView.setCard(Card.NONE);
                cardView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Checks that every given card is among the filled slots, which is a subset test rather than
     * equality; an empty array gives true.
     */
    public boolean containsSameCards(Card[] cardSet, boolean takeIntoAccountVisibility) {
        for (Card card : cardSet) {
            if (!contains(card, takeIntoAccountVisibility)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the stored cards only when some incoming card is missing, then always refreshes
     * every view so a changed open flag or visibility takes effect.
     */
    public void showWidow(CardSet cardSet, boolean makeVisible) {
        Card[] widowCards = cardSet.listAsc();
        if (!containsSameCards(widowCards, false)) {
            ArrayUtils.copy(mCards, widowCards);
            mCardCount = widowCards.length;
        }
        updateAllViews(makeVisible);
    }

    /**
     * Refuses a card that is already present (by reference) or any card once all slots are filled;
     * otherwise it goes into the next free slot.
     */
    private boolean internalAddCard(Card card) {
        if (contains(card, false) || mCardCount == mCards.length) return false;

        mCardCount++;
        mCards[mCardCount - 1] = card;
        return true;
    }

    /**
     * The new card's view stays invisible, and only slots whose card changed are touched.
     */
    public void addCardHidden(Card card) {
        if (!internalAddCard(card)) return;
        updateNewViews(false);
    }

    /**
     * Compares by reference over the filled slots only. With the visibility flag set, a match also
     * needs its view to be VISIBLE.
     */
    public boolean contains(Card card, boolean takeIntoAccountVisibility) {
        for (int i = 0; i < mCardCount; i++) {
            if (mCards[i] == card)
                return !takeIntoAccountVisibility || (((SelectableCardView) mCardImages[i]).getVisibility() == View.VISIBLE);
        }
        return false;
    }

    /**
     * Only the most recently added card can be removed, stack style; any other card or an empty
     * widow is ignored. After removal, all views are refreshed as visible.
     */
    public void removeLastCard(Card card) {
        if (mCardCount == 0 || mCards[mCardCount - 1] != card) {
            return;
        }
        mCards[--mCardCount] = Card.NONE;
        updateAllViews(true);
    }

    public boolean isFull() {
        return mCardCount == 2;
    }

    public void setOpen(boolean open) {
        mOpen = open;
    }

    /**
     * Does nothing when already empty, so views are not refreshed needlessly.
     */
    private void clearCards() {
        if (mCardCount == 0) return;
        Arrays.fill(mCards, Card.NONE);
        mCardCount = 0;
        updateAllViews(true);
    }

    @Override
    public void dispatchAction(ServiceEvent<?> event, Object data) {
        // The non-local show events enable auto-click and become the last action. The local show
        // events only update the display and leave mLastAction unchanged.
        switch (event.type) {
            case SHOW_WIDOW:
            case SHOW_DISCARD:
            case LOCAL_SHOW_DISCARD:
            case LOCAL_SHOW_WIDOW:
                PlayerTurnData turnData = (PlayerTurnData) event.getValue(data);
                // Compares the event object itself with the constants, while the switch above uses
                // event.type.
                boolean autoClick = (event == ServiceEvent.SHOW_WIDOW || event == ServiceEvent.SHOW_DISCARD);
                mAutoClick = autoClick;
                if (autoClick) { mLastAction = event.type; }
                mOpen = turnData.isOpen();
                showWidow(turnData.getCards(), mAutoClick);
                break;
            case SELECT_DISCARD:
                mLastAction = event.type;
                mAutoClick = false;
                // Player and turn code are kept so that controllerClick can build the make-turn
                // data later. Cards are face-up when the selection method is drag and drop.
                PlayerTurnParams playerTurnParams = ServiceEvent.SELECT_DISCARD.getValue(data);
                mPlayerType = playerTurnParams.playerType;
                mTurnCode = playerTurnParams.turnCode;
                mOpen = (PrefSettings.getTurnAction() == CardSelectionMethod.DRAG_AND_DROP);
                clearCards();
                break;
        }
    }

    @Override
    public int getControllerState() {
        // Show events are enabled, plus AUTO_CLICK when they arrived through a non-local event.
        // Discard selection is enabled only once two cards are chosen and the table-click method
        // is set. Anything else gives 0.
        if (mLastAction != null) {
            switch (mLastAction) {
                case SHOW_WIDOW:
                case SHOW_DISCARD:
                    int state = ControllerState.ENABLED;
                    if (mAutoClick) {
                        state |= ControllerState.AUTO_CLICK;
                    }
                    return state;
                case SELECT_DISCARD:
                    return isFull() && PrefSettings.getTurnAction() == CardSelectionMethod.TABLE_CLICK ? ControllerState.ENABLED : 0;
            }
        }
        return 0;
    }

    @Override
    public boolean controllerClick() {
        // Each recorded action is acted on once; mLastAction is cleared afterwards, so later
        // clicks return false until a new event arrives.
        if (mLastAction == null) return false;

        switch (mLastAction) {
            case SHOW_WIDOW:
            case SHOW_DISCARD:
                MessageUtils.broadcast(ServiceEvent.LOCAL_CONTINUE_GAME);
                break;

            case SELECT_DISCARD:
                PlayerTurnData data = new PlayerTurnData(mPlayerType, mTurnCode);
                // Sends the current slots, with the player and turn code saved from
                // SELECT_DISCARD.
                data.setCards(new CardSet(mCards));
                MessageUtils.broadcast(ServiceEvent.LOCAL_MAKE_TURN, data);
                break;
        }
        mLastAction = null;
        return true;
    }

    @Override
    public View getCardView(Card card) {
        // Searches all slots, not just the filled ones, and returns null when no slot holds this
        // card instance.
        Card[] cards = mCards;
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] == card) return (View) mCardImages[i];
        }
        return null;
    }

    @Override
    public boolean getDefaultAnimationLocation(int[] location) {
        return false;
    }

    @Override
    public boolean isOpen() {
        return mOpen;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int cardWidth = CardManager.getCardWidth();
        int cardHeight = CardManager.getCardHeight();

        int count = getChildCount();
        // Total width is one card width per child plus half a card width of gap. For cardWidth 100
        // and two children, w = 250.
        int w = cardWidth * count;
        if (count > 1) w += cardWidth / 2;
        int parentWidth = MeasureSpec.getSize(widthSpec);
        int parentHeight = MeasureSpec.getSize(heightSpec);
        // Here left is the vertical offset that centres a card in the parent height and goes into
        // lp.y. Top is the running horizontal offset and goes into lp.x. With parent width 450 and
        // w = 250, the first child gets x = 100.
        int left = (parentHeight - cardHeight) / 2;
        int top = (parentWidth - w) / 2;
        // Positions are only stored when both specs give a real size, since an UNSPECIFIED size of
        // 0 would yield meaningless offsets.
        boolean handleMeasure = MeasureSpec.getMode(widthSpec) != MeasureSpec.UNSPECIFIED &&
                MeasureSpec.getMode(heightSpec) != MeasureSpec.UNSPECIFIED;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthSpec, heightSpec);
            if (handleMeasure) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                lp.x = top;
                lp.y = left;
            }
            // Each next child moves 1.5 card widths right, so with cardWidth 100 the second child
            // gets x = 250.
            top += cardWidth / 2 + cardWidth;
        }
        setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(cardHeight, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places each child at the offset stored during measurement, at its measured size. If
        // measuring never stored offsets, the fields keep their previous values, which start at 0.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final int childLeft = lp.x;
            final int childTop = lp.y;
            int childRight = childLeft + child.getMeasuredWidth();
            int childBottom = childTop + child.getMeasuredHeight();
            child.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams carry the x and y that onMeasure and onLayout cast to, so
        // other types are rejected and converted by the generate methods below.
        return (p instanceof LayoutParams);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return new LayoutParams(layoutParams.width, layoutParams.height);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Carries the child offsets written by onMeasure and read by onLayout.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * The left position of the child.
         */
        int x;

        /**
         * The top position of the child.
         */
        int y;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
