/*
 * Shows the widow's cards (at most two) as a custom view group that a game controller can click.
 * dispatchAction fills the shared mCards set and sets mLastAction, mOpen and mAutoClick, and
 * updateViews then draws each card face up or face down. The controller reads getControllerState
 * and then calls controllerClick, which fires the matching follow-up PrefEvent and clears
 * mLastAction. onMeasure works out each card's position and stores it in the child LayoutParams,
 * and onLayout reads those positions back, so it depends on measuring having run first.
 */
package com.fendezo.ui.game.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.game.Player;
import com.fendezo.ui.common.CardManager;
import com.fendezo.ui.common.PrefSettings;
import com.fendezo.ui.game.animation.AnimationInterfaces;
import com.fendezo.ui.game.interfaces.ClickableControllerClient;
import com.fendezo.ui.service.PrefEvent;
import com.fendezo.ui.service.actions.Action;
import com.fendezo.ui.service.data.PlayerTurnData;
import com.fendezo.ui.service.data.PlayerTurnParams;

public class WidowView extends ViewGroup implements ClickableControllerClient, AnimationInterfaces.AnimationSourceProvider {
    private final static boolean DEBUG = false;

    /**
     * Two fixed image slots; any card past the second is never drawn.
     */
    private final ImageView[] mCardImages = new ImageView[2];

    private final CardSet mCards = new CardSet();
    /**
     * Decides what a click does; null means there is nothing to click.
     */
    private PrefEvent mLastAction;
    private Player.Type mPlayerType;
    private long mTurnCode;
    private boolean mOpen;
    private boolean mAutoClick;

    private Paint mDebugPaint = new Paint();

    public WidowView(Context context) {
        super(context);

        mDebugPaint.setAntiAlias(true);
        mDebugPaint.setColor(0xffff0000);
        mDebugPaint.setStyle(Paint.Style.STROKE);

        for (int i = 0; i < mCardImages.length; i++) {
            ImageView view = new ImageView(context);
            addView(view);
            mCardImages[i] = view;
        }
    }

    private void updateViews(boolean visible) {
        // Faces are shown when the widow is open, or when the last remembered action is SHOW_WIDOW
        // even if mOpen is false.
        boolean open = mOpen || mLastAction == PrefEvent.SHOW_WIDOW;
        // Slot i gets the i-th card in ascending order, and getCardView relies on this same order
        // to find a card's image.
        Card[] cards = mCards.listAsc();
        for (int i = 0; i < mCardImages.length; i++) {
            ImageView view = mCardImages[i];
            if (i < cards.length) {
                Card card = cards[i];
                Bitmap bmp = open ? CardManager.getCardBitmap(card) : CardManager.getCardFaceDown();
                view.setImageBitmap(bmp);
                view.setVisibility(visible ? VISIBLE : INVISIBLE);
            } else {
                view.setVisibility(INVISIBLE);
            }
        }
    }

    public void showWidow(CardSet widow, boolean visible) {
        mCards.replace(widow);
        updateViews(visible);
    }

    public void setOpen(boolean open) {
        mOpen = open;
    }

    private void clearCards() {
        mCards.clear();
        updateViews(true);
    }

    @Override
    public void dispatchAction(Action a) {
        switch (a.getType()) {
            case SELECT_DISCARD: {
                mLastAction = a.getType();
                mAutoClick = false;

                PlayerTurnParams data = (PlayerTurnParams) a.getData();
                // The player and turn code are kept so that controllerClick can build the
                // MAKE_TURN data later.
                mPlayerType = data.playerType;
                mTurnCode = data.turnCode;
                clearCards();
                break;
            }
            case SHOW_WIDOW:
            case SHOW_DISCARD: {
                PlayerTurnData data = (PlayerTurnData) a.getData();

                // A remembered action, and with it clickability and auto-click, comes only from
                // permanent data. A non-permanent show leaves mLastAction as it was.
                mAutoClick = data.isPermanent();
                if (mAutoClick) {
                    mLastAction = a.getType();
                }

                mOpen = data.isOpen();
                // Visibility follows isPermanent, so a non-permanent show loads the bitmaps but
                // keeps the images invisible.
                showWidow(data.getCards(), data.isPermanent());
                break;
            }
        }
    }

    @Override
    public int getControllerState() {
        // 2 = touchable, 8 = auto click
        int state = 0;
        if (mLastAction != null) {
            switch (mLastAction) {
                case SELECT_DISCARD:
                    // Discarding is touchable only when exactly two cards are held and the turn
                    // setting asks for a table click.
                    if (mCards.count() == 2 && PrefSettings.getTurnAction() == PrefSettings.PerformTurnAction.TABLE_CLICK) {
                        state = 2;
                    }
                    break;
                case SHOW_WIDOW:
                case SHOW_DISCARD:
                    if (mAutoClick)
                        state |= 8;
                    state |= 2;
                    break;
            }
        }
        return state;
    }

    @Override
    public boolean controllerClick() {
        boolean result = false;
        if (mLastAction != null) {
            switch (mLastAction) {
                case SELECT_DISCARD:
                    PlayerTurnData data = new PlayerTurnData(mPlayerType, mTurnCode);
                    // The view's own CardSet instance is attached to the turn data.
                    data.setCards(mCards);
                    PrefEvent.MAKE_TURN.execute(data);
                    break;
                case SHOW_WIDOW:
                    PrefEvent.HIDE_WIDOW.execute();
                    // The widow is hidden before the game continues.
                    PrefEvent.CONTINUE_GAME.execute();
                    break;
                case SHOW_DISCARD:
                    PrefEvent.HIDE_DISCARD.execute();
                    PrefEvent.CONTINUE_GAME.execute();
                    break;
            }
            // Resetting here means each remembered action takes one click; a later call returns
            // false until a new action arrives.
            mLastAction = null;
            result = true;
        }
        return result;
    }

    @Override
    public View getCardView(Card card) {
        View result = null;

        Card[] cards = mCards.listAsc();
        for (int i = 0; i < cards.length; i++) {
            // Cards are matched by reference, not by equals.
            if (cards[i] == card) {
                result = mCardImages[i];
                break;
            }
        }

        return result;
    }

    @Override
    public boolean isOpen() {
        return mOpen;
    }

    @Override
    public void getDefaultAnimationLocation(int[] location) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Player.Type getPlayerType() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cardWidth = CardManager.getCardWidth(), cardHeight = CardManager.getCardHeight();

        final int count = getChildCount();
        // The width is the cards end to end plus a half-card gap. For example, with cardWidth 100
        // and two children it is 250.
        int widthSize = cardWidth * count;
        if (count > 1) {
            widthSize += cardWidth / 2;
        }
        int heightSize = cardHeight;

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int top = (parentHeight - heightSize) / 2;
        // Cards are centred in the parent's size. With a 600-wide parent, the first card sits at x
        // 175 and the second at 325.
        int left = (parentWidth - widthSize) / 2;

        // Under an UNSPECIFIED mode the sizes are not usable for centring, so positions stored by
        // an earlier pass are kept.
        boolean dontCalcPos = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;

        int pos = left;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            if (!dontCalcPos) {
                LayoutParams st = (LayoutParams) child.getLayoutParams();
                st.x = pos;
                st.y = top;
            }

            // Each card steps 1.5 card widths, which is the half-card gap counted in widthSize.
            pos += cardWidth / 2 + cardWidth;
        }

        setMeasuredDimension(resolveSize(widthSize, widthMeasureSpec), resolveSize(heightSize, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams st = (LayoutParams) child.getLayoutParams();

            // Places each child at the offset from onMeasure; offsets stay 0 until a measure pass
            // sets them.
            child.layout(st.x, st.y, st.x + child.getMeasuredWidth(), st.y + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof LayoutParams;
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
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height are copied; x and y start at 0.
        return new LayoutParams(p.width, p.height);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        return more;
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * Child offsets inside this view, written by onMeasure and read by onLayout.
         */
        int x, y;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
