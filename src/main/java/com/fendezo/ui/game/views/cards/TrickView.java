/*
 * Shows the cards of the current trick as four card images inside a custom ViewGroup, placed top,
 * right, bottom and left. Slot 0 belongs to a null player type and slot i+1 to the PlayerType with
 * ordinal i; mTrick holds each slot's card and child view i shows slot i. Service events given to
 * dispatchAction fill or clear slots and record the last action. getControllerState turns that
 * action into controller flags, and controllerClick turns it into a continue-game or make-turn
 * broadcast. onMeasure computes each child's position into TrickView.LayoutParams and onLayout
 * applies it.
 */
package com.fendezo.ui.game.views.cards;

import static com.fendezo.core.cards.Card.NONE;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elterel.animation.AnimationProvider;
import com.elterel.view.card.CardSelectionMethod;
import com.elterel.view.card.SelectableCardView;
import com.fendezo.core.cards.Card;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.utils.ArrayUtils;
import com.fendezo.ui.common.CardManager;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.game.PrefCardContext;
import com.fendezo.ui.game.interfaces.ClickableControllerClient;
import com.fendezo.ui.game.interfaces.ControllerState;
import com.fendezo.ui.service.data.PlayerTurnData;
import com.fendezo.ui.service.data.PlayerTurnParams;
import com.fendezo.ui.service.data.TrickData;
import com.fendezo.ui.service.messages.MessageUtils;
import com.fendezo.ui.service.messages.ServiceEvent;
import com.fendezo.ui.service.messages.ServiceEventType;

/**
 * The view container - contains four cards (trick)
 */
public class TrickView extends ViewGroup implements ClickableControllerClient, AnimationProvider<Card> {

	private static final boolean DEBUG = false;

    private PlayerType mPlayerType;
	private ServiceEventType mLastAction;
    /**
     * Holds the four SelectableCardView children, cast back at each use; index i is both the child
     * index and the slot index.
     */
    private final Object[] mImageViews = new Object[4];
    private final Card[] mTrick = {NONE, NONE, NONE, NONE};
	private boolean mAutoClick;
	private boolean mNoDelay;
    private long mTurnCode;
    private Paint mDebugPaint = new Paint();
    {
        mDebugPaint.setAntiAlias(true);
        mDebugPaint.setColor(Color.RED);
        mDebugPaint.setStyle(Paint.Style.STROKE);
    }

    public TrickView(Context context) {
        super(context);
        // Children are added in slot order, so the child index that onMeasure switches on equals
        // the slot index.
        for (int i = 0; i < mImageViews.length; i++) {
            //noinspection unchecked
            SelectableCardView<Card> image = new SelectableCardView<Card>(context, PrefCardContext.getInstance());
            image.setVisibility(INVISIBLE);
            addView(image);
            mImageViews[i] = image;
        }
    }

    private void setTrick(PlayerType playerType, Card card, boolean animate) {
        int i = 0;
        if (playerType != null) {
            // Slot 0 serves a null player type, so every PlayerType ordinal must stay below 3 to
            // fit the four slots.
            i = playerType.ordinal() + 1;
        }
        mTrick[i] = card;
        //noinspection unchecked
        SelectableCardView<Card> image = (SelectableCardView<Card>) mImageViews[i];
        image.setCard(card);
        // When animate is false, the card is stored but its image stays hidden, so contains with
        // visible set reports false for it.
        image.setVisibility(animate ? VISIBLE : INVISIBLE);
    }

    public void clearTrick() {
    	ArrayUtils.fill(mTrick, NONE);
        trickChanged();
    }

    public void setTrick(TrickData data) {
    	// Every slot is filled from data first, and then all four images are refreshed together.
    	mTrick[0] = data.getTrick(null);
        for (PlayerType pt : PlayerType.values()) {
            mTrick[pt.ordinal() + 1] = data.getTrick(pt);
        }
        trickChanged();
    }

    private void trickChanged() {
        for (int i = 0; i < mImageViews.length; i++) {
            Card card = mTrick[i];
            //noinspection unchecked
            SelectableCardView<Card> image = (SelectableCardView<Card>) mImageViews[i];
            // A slot whose card fails isValidCard is shown as NONE and hidden, though mTrick still
            // keeps that card.
            if (card.isValidCard) {
                image.setCard(card);
                image.setVisibility(VISIBLE);
            } else {
                image.setCard(NONE);
                image.setVisibility(INVISIBLE);
            }
        }
    }

	private boolean trickIsFull() {
		// The loop starts at 1, so slot 0 is never checked: the trick counts as full once all
		// three player slots hold a card other than NONE.
		for (int i = 1; i < mTrick.length; i++) {
			if (mTrick[i] == NONE)
				return false;
		}
		return true;
	}

    private Card getPlayerCard() {
        // This is only meaningful after a SELECT_CARD event has set mPlayerType.
        return mTrick[mPlayerType.ordinal() + 1];
    }

    @Override
    public void dispatchAction(ServiceEvent<?> event, Object data) {
   	switch (event.type) {
	    case SHOW_TRICK:
			mLastAction = event.type;
			TrickData trickData = ServiceEvent.SHOW_TRICK.getValue(data);
			setTrick(trickData);
			// A full trick sets the auto-click flag; the no-delay flag needs both that and
			// trickData.canSkipRound.
			mAutoClick = trickIsFull();
            mNoDelay = mAutoClick && trickData.canSkipRound;
			break;
        case SHOW_CARD:
    	case LOCAL_SHOW_CARD:
            PlayerTurnData turnData = ServiceEvent.SHOW_CARD.getValue(data);
            // Both show events carry PlayerTurnData. Only ServiceEvent.SHOW_CARD shows the image
            // at once, while the local variant stores the card hidden. Neither event changes
            // mLastAction.
            setTrick(turnData.playerType, turnData.getCard(), event == ServiceEvent.SHOW_CARD);
            break;
        case SELECT_CARD:
			mLastAction = event.type;
            PlayerTurnParams turnParams = ServiceEvent.SELECT_CARD.getValue(data);
            mPlayerType = turnParams.playerType;
            mTurnCode = turnParams.turnCode;
			// A new card selection drops any auto-click or no-delay flag left from the previous
			// trick.
			mAutoClick = false;
			mNoDelay = false;
			break;
		case CLEAR_TRICK:
			clearTrick();
			break;
		}
    }

    @Override
    public int getControllerState() {
		// Returns 0 before any SHOW_TRICK or SELECT_CARD, and again after controllerClick has
		// consumed the last action.
		if (mLastAction == null)
			return 0;
		switch (mLastAction) {
			case SHOW_TRICK:
				// A trick that is no longer full gives 0 even after SHOW_TRICK, for example when a
				// later SHOW_CARD changed a slot.
				if (!trickIsFull())
					return 0;
				// 10 = auto click, 2 = enabled, +16 = no delay
				return (mAutoClick ? ControllerState.ENABLED | ControllerState.AUTO_CLICK : ControllerState.ENABLED) + (mNoDelay ? ControllerState.NO_DELAY : 0);
            case SELECT_CARD:
                // Enabled only when the player's own slot already holds a card and the turn action
                // setting is TABLE_CLICK; otherwise it falls through to 0.
                if (getPlayerCard() != NONE && PrefSettings.getTurnAction() == CardSelectionMethod.TABLE_CLICK)
                    return ControllerState.ENABLED;
		}
        return 0;
    }

    @Override
    public boolean controllerClick() {
    	if (mLastAction != null) {
    		switch (mLastAction) {
    			case SHOW_TRICK:
                        MessageUtils.broadcast(ServiceEvent.LOCAL_CONTINUE_GAME);
					break;
    			case SELECT_CARD:
                    // The turn reuses the player type and turn code from SELECT_CARD and plays
                    // whatever card sits in that player's slot.
                    PlayerTurnData turnData = new PlayerTurnData(mPlayerType, mTurnCode);
    				turnData.setCard(getPlayerCard());
                    MessageUtils.broadcast(ServiceEvent.LOCAL_MAKE_TURN, turnData);
    				break;
    		}
    		// Clearing the action makes a second click return false and drops the state to 0 until
    		// the next SHOW_TRICK or SELECT_CARD.
    		mLastAction = null;
    		return true;
    	}
    	return false;
    }

    @Override
    public View getCardView(Card card) {
        for (int i = 0; i < mImageViews.length; i++) {
            // Matches the slot cards by identity and returns the first matching slot's image, or
            // null when the card is not in the trick.
            if (mTrick[i] == card) {
                //noinspection unchecked
                return (SelectableCardView<Card>) mImageViews[i];
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int childWidth = CardManager.getCardWidth();
		final int childHeight = CardManager.getCardHeight();
		final int childCount = getChildCount();
		// The block is three cards wide and two high, and the side slots sit half a card lower
		// than the top one. For a 100x150 card in a 500x400 parent, paddingLeft is 100 and
		// paddingTop is 50, so the slots land at (200,50), (300,125), (200,200) and (100,125).
		final int width = childWidth * 3;
		final int height = childHeight * 2;
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		int paddingTop = (parentHeight - height) / 2;
		int paddingLeft = (parentWidth - width) / 2;
		// With an UNSPECIFIED dimension there is no parent size to centre in, so children are
		// measured but keep their previous x and y.
		final boolean isEmptyView = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ||
				MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			if (!isEmptyView) {
				// The cast holds because checkLayoutParams only accepts TrickView.LayoutParams and
				// the default params made for the children are of that type.
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				switch (i) {
					case 0:
						lp.x = paddingLeft + childWidth;
						lp.y = paddingTop;
						break;
					case 1:
						lp.x = paddingLeft + childWidth*2;
						lp.y = paddingTop + childHeight/2;
						break;
					case 2:
						lp.x = paddingLeft + childWidth;
						lp.y = paddingTop + childHeight;
						break;
					case 3:
						lp.x = paddingLeft;
						lp.y = paddingTop + childHeight/2;
						break;
				}
			}
		}
		// resolveSize fits the three-by-two card block to the parent's spec.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Uses the offsets stored during onMeasure, relative to this view, so l and t are not
			// needed.
			child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return (p instanceof TrickView.LayoutParams);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height);
	}

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    public boolean contains(PlayerType playerType, Card card, boolean visible) {
    	int i = 0;
		if (playerType != null) {
			i = playerType.ordinal() + 1;
		}
		// The slot is compared by identity; with visible set, the image must also be showing, so a
		// card added hidden fails.
		boolean result = mTrick[i] == card;
		if (result && visible) {
			result = ((SelectableCardView<Card>)mImageViews[i]).getVisibility() == VISIBLE;
		}
		return result;
    }

    public void addCardHidden(PlayerType playerType, Card card ) {
        // Stores the card without showing it; the image stays hidden until trickChanged or a
        // visible setTrick.
        setTrick(playerType, card, false);
    }

	public void removeCard(PlayerType playerType, Card card) {
		// Clears the slot only if it still holds this card, so a different card placed there later
		// is kept.
		if (contains(playerType, card, false)) {
			setTrick(playerType, NONE, false);
		}
	}

    @Override
    public boolean getDefaultAnimationLocation(int[] xy) {
        return false;
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Child offsets in pixels, written by onMeasure and read by onLayout.
         */
        int x;
        int y;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
