/*
 * Shows the cards of the current trick in four fixed slots and tells the controller whether a
 * click on the table should act. dispatchAction records the last SELECT_CARD or SHOW_TRICK action
 * and fills the slots; getControllerState derives flags from that record, and controllerClick
 * performs the matching event once, then clears it. Slot i of mTrick, mImageViews and the i-th
 * child are the same place, so onMeasure positions cards by slot index and getCardView finds views
 * by card.
 */
package com.fendezo.ui.game.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fendezo.core.cards.Card;
import com.fendezo.core.game.Player.Type;
import com.fendezo.ui.common.CardManager;
import com.fendezo.ui.common.Log;
import com.fendezo.ui.common.PrefSettings;
import com.fendezo.ui.game.animation.AnimationInterfaces;
import com.fendezo.ui.game.interfaces.ClickableControllerClient;
import com.fendezo.ui.service.PrefEvent;
import com.fendezo.ui.service.actions.Action;
import com.fendezo.ui.service.data.PlayerTurnData;
import com.fendezo.ui.service.data.PlayerTurnParams;
import com.fendezo.ui.service.data.TrickData;

/**
 * Взятка на столе. Карты раскладываются по координатам, записанным в собственные
 * {@link LayoutParams}.
 */
public class TrickView extends ViewGroup implements ClickableControllerClient, AnimationInterfaces.AnimationSourceProvider {
	
	private static final boolean DEBUG = false;

	private Paint mDebugPaint = new Paint();
	
	/**
	 * Created in the constructor in slot order, so child i is always mImageViews[i]; with four
	 * slots, player ordinals must stay below 3.
	 */
	private final ImageView[] mImageViews = new ImageView[4];
	/** Карты, положенные на стол: индекс 0 — карта без игрока, далее ordinal() игрока + 1.
	 * Пустое место обозначается Card.NONE. */
	private Card[] mTrick = { Card.NONE, Card.NONE, Card.NONE, Card.NONE };

	private long mTurnCode;
	private Type mPlayerType;
	private PrefEvent mLastAction;
	private boolean mAutoClick;

	public TrickView(Context context) {
		super(context);
        mDebugPaint.setAntiAlias(true);
        mDebugPaint.setColor(Color.RED);
        mDebugPaint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < mImageViews.length; ++i) {
        	ImageView imageView = new ImageView(context);
        	addView(imageView);
        	mImageViews[i] = imageView;
        }
	}

	/**
	 * A non-permanent card is stored in mTrick but its view is left invisible, so getCardView can
	 * still return that view while nothing is shown.
	 */
	private void setTrick(Type playerType, Card card, boolean permanent) {
		int index = playerType == null ? 0 : playerType.ordinal() + 1;
		mTrick[index] = card;
		mImageViews[index].setImageBitmap(card.isValidCard ?
				CardManager.getCardBitmap(card) : CardManager.getCardFaceDown());
		mImageViews[index].setVisibility(permanent ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Replaces every slot from trickData; empty slots get the face-down bitmap but stay invisible.
	 */
	public void setTrick(TrickData trickData) {
		mTrick[0] = trickData.getTrick(null);
	    for (Type playerType : Type.values()) {
	    	mTrick[playerType.ordinal() + 1] = trickData.getTrick(playerType);
	    }
		for (int i = 0; i < mImageViews.length; ++i) {
			Card card = mTrick[i];
			if (card != Card.NONE) {
				mImageViews[i].setImageBitmap(CardManager.getCardBitmap(card));
				mImageViews[i].setVisibility(View.VISIBLE);
			} else {
				mImageViews[i].setImageBitmap(CardManager.getCardFaceDown());
				mImageViews[i].setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Checks only the player slots 1..3; the playerless slot 0 does not count.
	 */
	private boolean trickIsFull() {
		for (int i = 1; i < mTrick.length; ++i) {
			if (mTrick[i] == Card.NONE) return false;
		}
		return true;
	}

	private Card getPlayerCard() {
		return mTrick[mPlayerType.ordinal() + 1];
	}

	@Override
	public void dispatchAction(Action action) {
		switch (action.getType()) {
		case SELECT_CARD:
			mLastAction = action.getType();
			PlayerTurnParams params = (PlayerTurnParams) action.getData();
			mPlayerType = params.playerType;
			mTurnCode = params.turnCode;
			// A new turn request cancels any pending auto-click.
			mAutoClick = false;
			break;
		// SHOW_CARD does not touch mLastAction, so the pending click state of an earlier
		// SELECT_CARD or SHOW_TRICK stays in force.
		case SHOW_CARD:
			PlayerTurnData turnData = (PlayerTurnData) action.getData();
			setTrick(turnData.playerType, turnData.getCard(), turnData.isPermanent());
			break;
		case SHOW_TRICK:
			mLastAction = action.getType();
			TrickData trickData = (TrickData) action.getData();
			setTrick(trickData);
			// Автоклик, только если нужно ждать и взятка полностью на столе.
			mAutoClick = trickData.wait && trickIsFull();			
			break;
		default:
			break;
		}
	}

	@Override
	public int getControllerState() {
		int flags = 0;
		// Bit 2 is set when a click would do something: in SELECT_CARD once the selecting player's
		// slot holds a card and the table-click turn setting is on, in SHOW_TRICK once the trick
		// is full; bit 8 is added to a full SHOW_TRICK only when auto-click was requested.
		if (mLastAction != null) switch (mLastAction) {
		case SELECT_CARD:
			if (getPlayerCard() != Card.NONE
					&& PrefSettings.getTurnAction() == PrefSettings.PerformTurnAction.TABLE_CLICK)
				flags |= 2;
			break;
		case SHOW_TRICK:
			if (trickIsFull()) {
				if (mAutoClick)
					flags |= 8;
				flags |= 2;
			}
			break;
		default:
			break;
		}
		return flags;
	}

	@Override
	public boolean controllerClick() {
		// Returns false when there is no pending action; otherwise performs it and clears
		// mLastAction, so a repeated click is a no-op until the next SELECT_CARD or SHOW_TRICK.
		if (mLastAction != null) {
			Log.d("TrickView", "mLastAction = " + mLastAction);
			switch (mLastAction) {
			case SELECT_CARD:
				PlayerTurnData data = new PlayerTurnData(mPlayerType, mTurnCode);
				data.setCard(getPlayerCard());
				PrefEvent.MAKE_TURN.execute(data);
				break;
			case SHOW_TRICK:
				PrefEvent.HIDE_TRICK.execute();
				PrefEvent.CONTINUE_GAME.execute();
				break;
			default:
				break;
			}
			mLastAction = null;
			return true;
		}
		return false;
	}
	
	@Override
	public View getCardView(Card card) {
		// Compares by reference and returns the first matching slot, including invisible ones;
		// null when no slot holds this card.
		for (int i = 0; i < mImageViews.length; ++i) {
			if (mTrick[i] == card)
				return mImageViews[i];
		}
		return null;
	}
	
	@Override
	public boolean isOpen() {
		return true;
	}

	/**
	 * The trick has no default location or owning player; these calls throw instead.
	 */
	@Override
	public void getDefaultAnimationLocation(int[] location) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Type getPlayerType() {
		throw new UnsupportedOperationException();
	}

	/** Карты раскладываются в области 3х2 карты по центру: 0 — сверху посередине, 1 — справа,
	 * 2 — снизу посередине, 3 — слева. Боковые карты сдвинуты вниз на полкарты. */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		int cardWidth = CardManager.getCardWidth();
		int cardHeight = CardManager.getCardHeight();
		
		final int count = getChildCount();
		// Example: with 100x150 cards and a 500x400 spec the area is 300x300, left = 100 and top =
		// 50, so slots land at (200,50), (300,125), (200,200) and (100,125).
		int maxWidth = 3 * cardWidth;
		int maxHeight = 2 * cardHeight;
		// Взятка располагается по центру доступной области.
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		// Offsets come from the spec size, not the 3x2 area, so they turn negative when the spec
		// is smaller than that area.
		int top = (heightSize - maxHeight) / 2;
		int left = (widthSize - maxWidth) / 2;
		
		// При неопределённом размере позиции карт не пересчитываются.
		boolean isExactly = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED;
		isExactly |= View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			if (!isExactly) {
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();
				switch (i) {
				case 0:
					lp.x = left + cardWidth;
					lp.y = top;
					break;
				case 1:
					lp.x = left + 2 * cardWidth;
					lp.y = top + cardHeight / 2;
					break;
				case 2:
					lp.x = left + cardWidth;
					lp.y = top + cardHeight;
					break;
				case 3:
					lp.x = left;
					lp.y = top + cardHeight / 2;
					break;
				}
			}
		}
		setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();

			// Places each child at its absolute lp.x, lp.y and ignores the l and t passed in.
			child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y
					+ child.getMeasuredHeight());
		}
	}

	/**
	 * Guarantees the LayoutParams casts in onMeasure and onLayout succeed.
	 */
	@Override protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override public LayoutParams generateLayoutParams(final AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	/**
	 * Only width and height are copied; x and y start at 0 until the next onMeasure.
	 */
	@Override protected LayoutParams generateLayoutParams(final ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height);
	}

    @Override
	protected boolean drawChild(final Canvas canvas, final View child, final long drawingTime) {
		final boolean more = super.drawChild(canvas, child, drawingTime);
		return more;
	}

	/**
	 * Child offsets in this view's coordinates, written by onMeasure and read by onLayout.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		int x;
		int y;

		public LayoutParams(final Context context, final AttributeSet attrs) {
			super(context, attrs);
		}

		public LayoutParams(final int w, final int h) {
			super(w, h);
		}
	}
}
