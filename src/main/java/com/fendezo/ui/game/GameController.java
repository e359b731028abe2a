/*
 * Swaps one control view at a time into the game layout, chosen by incoming service events, and
 * routes taps, direct calls and timed auto-clicks on that view into one guarded click path. Views
 * are built on demand for each ViewType and cached behind soft references, so a view may be
 * rebuilt after the garbage collector clears it. dispatchAction picks the view and forwards the
 * event to it when it is a ControllerClient. It then reads the client's controller state to click
 * at once or after the autoturn timeout. mActionExecuted lets each shown view take one successful
 * click until setCurrentView resets it.
 */
package com.fendezo.ui.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.TextView;

import com.elterel.animation.AnimationProvider;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.layout.AbstractGameLayout.LayoutParams;
import com.fendezo.R;
import com.fendezo.core.cards.Card;
import com.fendezo.core.game.Stage;
import com.fendezo.ui.common.CardManager;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.game.interfaces.ClickableControllerClient;
import com.fendezo.ui.game.interfaces.ControllerClient;
import com.fendezo.ui.game.interfaces.ControllerState;
import com.fendezo.ui.game.views.PoolView;
import com.fendezo.ui.game.views.SelectWhistView;
import com.fendezo.ui.game.views.bid_selection.SelectBidView;
import com.fendezo.ui.game.views.cards.TrickView;
import com.fendezo.ui.game.views.cards.WidowView;
import com.fendezo.ui.service.messages.ServiceEvent;

import java.lang.ref.SoftReference;
import java.util.EnumMap;
import java.util.Map;

public class GameController implements AnimationProvider<Card>, OnTouchListener {
	
	private static final String TAG = "GameController";
	private static final boolean LOG = false;

	/**
	 * Each constant builds its own view; NONE yields a bare TextView, which hides whichever
	 * control was showing.
	 */
	public static enum ViewType {
		NONE {
			@Override
			public View createView(Context context) {
				return new TextView(context, null);
			}
		},
		TRICK {
			@Override
			public View createView(Context context) {
				return new TrickView(context);
			}
		},
		POOL {
			@Override
			public View createView(Context context) {
				return new PoolView(context);
			}
		},
		WIDOW {
			@Override
			public View createView(Context context) {
				return new WidowView(context);
			}
		},
		SELECT_BID {
			@Override
			public View createView(Context context) {
				return new SelectBidView(context);
			}
		},
		SELECT_WHIST {
			@Override
			public View createView(Context context) {
				return new SelectWhistView(context);
			}
		};

		/**
		 * SELECT_BID alone is placed with mLayoutParams; every other type gets
		 * mPaddingLayoutParams.
		 */
		public boolean applyPadding() {
			return this != ViewType.SELECT_BID;
		}

		public abstract View createView(Context context);
	}
	
	/**
	 * A cached entry may return null from get once memory is reclaimed; setCurrentView then builds
	 * and caches a fresh view.
	 */
	private final Map<ViewType, SoftReference<View>> mCreatedViews = new EnumMap<ViewType, SoftReference<View>>(ViewType.class);
	private final GameLayoutHelper mGameLayoutHelper;
	/**
	 * Both sets of bounds are read from integer resources once, in the constructor.
	 */
	private final LayoutParams mPaddingLayoutParams, mLayoutParams;
	private ViewType mCurrentViewType;
	private View mCurrentView;
	private final Rect mTouchRect = new Rect();
	
	/**
	 * Set from the client's controllerClick result; while true, onClick does nothing until
	 * setCurrentView resets it.
	 */
	private boolean mActionExecuted;
	/**
	 * True from posting an auto-click until it is cancelled; while true, a finger lift anywhere
	 * counts as a click.
	 */
	private boolean mDelayedClickScheduled;
	private final Handler mHandler = new Handler();
	private Runnable mDelayedButtonClick;// execute button click with some delay
	private boolean mEnabled = true;
	
	public GameController(GameLayoutHelper gameLayoutHelper) {
		mGameLayoutHelper = gameLayoutHelper;
		Resources r = gameLayoutHelper.getActivity().getResources();
		mPaddingLayoutParams = new LayoutParams(
				r.getInteger(R.integer.game_controller_x_with_padding),
				r.getInteger(R.integer.game_controller_y_with_padding),
				r.getInteger(R.integer.game_controller_w_with_padding),
				r.getInteger(R.integer.game_controller_h_with_padding));
		mLayoutParams = new LayoutParams(
				r.getInteger(R.integer.game_controller_x),
				r.getInteger(R.integer.game_controller_y),
				r.getInteger(R.integer.game_controller_w),
				r.getInteger(R.integer.game_controller_h));
	}
	
	/**
	 * Returns null when the type was never shown, its cached view was reclaimed, or the view is
	 * not an AnimationProvider; getAnimationTarget does exactly the same lookup.
	 */
	@SuppressWarnings("unchecked")
	public AnimationProvider<Card> getAnimationSource(ViewType viewtype) {
		final SoftReference<View> currentSoftRef = mCreatedViews.get(viewtype);
		final View view = currentSoftRef != null ? currentSoftRef.get() : null;
		if (view != null && AnimationProvider.class.isInstance(view)) {
			return (AnimationProvider<Card>) view;
		} else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public AnimationProvider<Card> getAnimationTarget(ViewType viewtype) {
		final SoftReference<View> currentSoftRef = mCreatedViews.get(viewtype);
		final View view = currentSoftRef != null ? currentSoftRef.get() : null;
		if (view != null && AnimationProvider.class.isInstance(view)) {
			return (AnimationProvider<Card>) view;
		} else {
			return null;
		}
	}
	
	public AnimationProvider<Card> getCurrentAnimationTarget() {
		return getAnimationTarget(mCurrentViewType);
	}
	
	/**
	 * Asking again for the type already shown keeps the view in place and only resets
	 * mActionExecuted, so a repeated event makes the view clickable again.
	 */
	public void setCurrentView(ViewType viewType) {
		if (mCurrentViewType != viewType) {
			final SoftReference<View> currentSoftRef = mCreatedViews.get(viewType);
			View view = currentSoftRef != null ? currentSoftRef.get() : null;
			// Reached on first use of a type or after its soft reference was cleared.
			if (view == null) {
				view = viewType.createView(mGameLayoutHelper.getActivity());
				mCreatedViews.put(viewType, new SoftReference<View>(view));
			}
			if (mCurrentView != null) {
				mGameLayoutHelper.getLayout().removeView(mCurrentView);
			}
			mCurrentView = view;
			if (view != null) {
				if (viewType.applyPadding()) {
					mGameLayoutHelper.getLayout().addView(view, mPaddingLayoutParams);
				} else {
					mGameLayoutHelper.getLayout().addView(view, mLayoutParams);
				}
			}
			mCurrentViewType = viewType;
		}
		mActionExecuted = false;
	}

    public void dispatchAction(ServiceEvent<?> event, Object value) {
        dispatchAction(event, value, false);
    }

	/**
	 * Any pending auto-click is cancelled first, so a timer set for an earlier event cannot click
	 * the view shown for this one.
	 */
	public void dispatchAction(ServiceEvent<?> event, Object value, boolean allowInstantClick) {
		cancelDelayedButtonClick();
		switch (event.type) {
        case UPDATE_GAME_STATE:
            Stage stage = ServiceEvent.UPDATE_GAME_STATE.getValue(value).getStage();
            // Only the BID stage hides the control; other stages leave the current view as it is.
            if (stage == Stage.BID) {
                setCurrentView(ViewType.NONE);
            }
            return;// game state updates are not passed on to the client view
		case SELECT_BID:
		case SELECT_CONTRACT:
			setCurrentView(ViewType.SELECT_BID);
			break;
		case SHOW_WIDOW:
		case SHOW_DISCARD:
		case SELECT_DISCARD:
		case LOCAL_SHOW_WIDOW:
		case LOCAL_SHOW_DISCARD:
			setCurrentView(ViewType.WIDOW);
			break;
		case SELECT_WHIST:
			setCurrentView(ViewType.SELECT_WHIST);
			break;
		case SELECT_CARD:
		case SHOW_CARD:
		case CLEAR_TRICK:
		case SHOW_TRICK:
		case LOCAL_SHOW_CARD:
			setCurrentView(ViewType.TRICK);
			break;
		case SHOW_FINAL:
		case SHOW_GAME_OVER:
			setCurrentView(ViewType.POOL);
			break;
		// END_SELECT keeps the current view; if that client reports AUTO_HIDE, it is replaced by
		// NONE and the event is not forwarded.
		case END_SELECT:
			if (ControllerClient.class.isInstance(mCurrentView) && 
					ControllerState.contains(((ControllerClient) mCurrentView).getControllerState(), ControllerState.AUTO_HIDE)) {
				setCurrentView(ViewType.NONE);
				return;
			}
			break;
		// Event types not listed are ignored: no view change and nothing forwarded.
		default:
			return;
		}
		if (ControllerClient.class.isInstance(mCurrentView)) {
			ControllerClient client = (ControllerClient) mCurrentView;
			client.dispatchAction(event, value);
			final int controllerState = client.getControllerState();
			// The ENABLED and AUTO_CLICK bits are tested together; a click fires at once only when
			// the caller allows it and the client reports NO_DELAY, otherwise it waits for the
			// timer.
			if (ControllerState.contains(controllerState, ControllerState.ENABLED | ControllerState.AUTO_CLICK)) {
				if (allowInstantClick && ControllerState.contains(controllerState, ControllerState.NO_DELAY)) {
					onClick();
				} else {
					delayedButtonClick();
				}
			}
		}
	}
	
	/**
	 * A click needs the controller enabled, no action yet taken on this view, and a clickable
	 * client reporting ENABLED; a false result from controllerClick leaves the view open to
	 * another click.
	 */
	public void onClick() {
		if (mEnabled) {
			if (!mActionExecuted) {
				cancelDelayedButtonClick();
				if (ClickableControllerClient.class.isInstance(mCurrentView)) {
					ClickableControllerClient client = (ClickableControllerClient) mCurrentView;
					if (ControllerState.contains(client.getControllerState(), ControllerState.ENABLED)) {
						mActionExecuted = client.controllerClick();
					}
				}
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_UP counts, and every event is consumed by returning true; outside a pending
		// auto-click the lift must fall inside the current view's hit rect.
		if (event.getAction() == MotionEvent.ACTION_UP && mCurrentView != null) {
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			if (mDelayedClickScheduled) {
				onClick();
			} else {
				mCurrentView.getHitRect(mTouchRect);
				if (mTouchRect.contains(x, y)) {
					onClick();
				}
			}
		}
		return true;
	}
	
	private void delayedButtonClick() {
		cancelDelayedButtonClick();
		// A timeout of zero or less turns auto-click off: nothing is posted and
		// mDelayedClickScheduled stays false.
		int autoturnTimeout = PrefSettings.getAutoturnTimeout();
		if (autoturnTimeout > 0) {
			// One runnable is made and reused, so removeCallbacks in cancelDelayedButtonClick can
			// find the posted instance.
			if (mDelayedButtonClick == null) {
				mDelayedButtonClick = new Runnable() {
					@Override
					public void run() {
						// Skips the click if it was cancelled after being posted.
						if (!mDelayedClickScheduled) return;
						onClick();
					}
				};
			}
			mHandler.postDelayed(mDelayedButtonClick, autoturnTimeout);
			mDelayedClickScheduled = true;
		}
	}
	
	public void cancelDelayedButtonClick() {	
		mDelayedClickScheduled = false;
		if (mDelayedButtonClick != null) mHandler.removeCallbacks(mDelayedButtonClick);
	}

	/**
	 * Only the default location is used from this provider; card lookup and isOpen throw.
	 */
	@Override
	public View getCardView(Card card) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isOpen() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean getDefaultAnimationLocation(int[] coordinates) {
		AbstractGameLayout.getViewPosition(mGameLayoutHelper.getLayout(), coordinates);
		coordinates[0] += mGameLayoutHelper.getLayout().getWidth() / 2 - CardManager.getCardWidth() / 2;
		coordinates[1] -= CardManager.getCardHeight();
		return true;
	}
	
	/**
	 * While disabled, onClick does nothing, so a pending timer still fires but takes no action.
	 */
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
		mGameLayoutHelper.enableLayout(enabled);
	}
}
