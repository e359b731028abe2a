/*
 * Provides a numeric stepper made of a caption, a value and decrement/increment buttons, placed on
 * a 631 by 122 base grid. A tap moves the value by the small step. A long press posts a handler
 * message that moves it by the big step and reposts itself every 200 ms while the button stays
 * pressed. Moves are clamped to the min–max range, and each change goes through update, which
 * refreshes the text and button states and can notify a single UpdateListener; setValueSilently
 * skips that notification.
 */
package com.fendezo.ui.newgame.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.elterel.layout.AbstractGameLayout;
import com.elterel.layout.ScalableFontView;
import com.elterel.view.CenteredTextView;
import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.ui.common.assets.ResourceConstants;

import java.lang.ref.WeakReference;

public class GameSpinnerView extends AbstractGameLayout implements ScalableFontView, View.OnClickListener, View.OnLongClickListener {
	private static final int SPINNER_INC = 1;
	private static final int SPINNER_DEC = 2;
	private static final int SPINNER_CHANGE_TIME = 200;
	private static final int HEIGHT = 114;
	private static final int TOP = 8;

	/**
	 * The handler reaches the view only through a weak reference, so pending repeat messages do
	 * not keep a discarded spinner alive and simply do nothing once it is collected.
	 */
	private final InternalHandler mHandler = new InternalHandler(this);

	private final CenteredTextView mCaption;
	private final CenteredTextView mValueView;
	private final Button mPrev;
	private final Button mNext;
	private int mValue;
	private int mMin;
	private int mMax;
	private int mStep;
	private int mBigStep;
	private UpdateListener mUpdateListener;

	public GameSpinnerView(Context context) {
		this(context, (AttributeSet) null);
	}

	public GameSpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Base size in which the child positions and sizes below are given.
		mBasicWidth = 631;
		mBasicHeight = 122;
		Typeface font = PrefApplication.getSemiboldFont();

		mCaption = new CenteredTextView(context);
		mCaption.setTextColor(ResourceConstants.Color.NEW_GAME_POOL_CAPTION);
		mCaption.setTypeface(font);
		addView(mCaption, new LayoutParams(0, TOP, 320, HEIGHT).setTextSize(ResourceConstants.TextSize.NEW_GAME_POOL_CAPTION));

		mValueView = new CenteredTextView(context);
		mValueView.setTextColor(ResourceConstants.Color.NEW_GAME_POOL_COUNT);
		mValueView.setTypeface(font);
		addView(mValueView, new LayoutParams(398, TOP, 151, HEIGHT).setTextSize(ResourceConstants.TextSize.NEW_GAME_POOL_COUNT));

		mPrev = new Button(context);
		mPrev.setOnClickListener(this);
		mPrev.setOnLongClickListener(this);
		mPrev.setBackgroundResource(R.drawable.new_game_pool_button_dec);
		addView(mPrev, new LayoutParams(300, TOP, 92, HEIGHT).scaleProportional());

		mNext = new Button(context);
		mNext.setOnClickListener(this);
		mNext.setOnLongClickListener(this);
		mNext.setBackgroundResource(R.drawable.new_game_pool_button_inc);
		addView(mNext, new LayoutParams(549, TOP, 92, HEIGHT).scaleProportional());
	}

	public void setCaptionColor(int color) {
		mCaption.setTextColor(color);
	}

	public void setValueColor(int color) {
		mValueView.setTextColor(color);
	}

	@Override
	public void setTextSize(float textSize) {
		mCaption.setTextSize(textSize);
	}

	public void setText(int text) {
		mCaption.setText(text);
	}

	/**
	 * Both buttons are hidden when min equals max, and no later call here makes them visible
	 * again. The current value is left as it is, and update only refreshes the text and enabled
	 * states.
	 */
	public void setRange(int min, int max) {
		mMin = min;
		mMax = max;
		if (min == max) {
			mPrev.setVisibility(GONE);
			mNext.setVisibility(GONE);
		}
		update(true);
	}

	public void setStep(int step) {
		setSteps(step, step);
	}

	public void setSteps(int small, int big) {
		this.mStep = small;
		this.mBigStep = big;
	}

	/**
	 * A step that would pass the max lands exactly on the max: value 95, max 100 and step 10 give
	 * 100, and at the max nothing changes.
	 */
	private void inc(boolean big) {
		int step = big ? mBigStep : mStep;
		if (getValue() + step <= mMax) {
			setValue(getValue() + step);
		} else if (getValue() < mMax) {
			setValue(mMax);
		}
	}

	/**
	 * A step that would pass the min lands exactly on the min: value 3, min 0 and big step 5 give
	 * 0.
	 */
	private void dec(boolean big) {
		int step = big ? mBigStep : mStep;
		if (getValue() - step >= mMin) {
			setValue(getValue() - step);
		} else if (getValue() > mMin) {
			setValue(mMin);
		}
	}

	public void setValue(int value) {
		// Equal values return early, so neither the display refresh nor the listener runs when
		// nothing changed.
		if (mValue != value) {
			mValue = value;
			update(true);
		}
	}

	public void setValueSilently(int value) {
		if (mValue != value) {
			mValue = value;
			update(false);
		}
	}

	/**
	 * Passing false lets setValueSilently refresh the display without calling the listener.
	 */
	private void update(boolean propagate) {
		mValueView.setText(String.valueOf(getValue()));
		mPrev.setEnabled(mValue > mMin);
		mNext.setEnabled(mValue < mMax);
		if (propagate && mUpdateListener != null) {
			mUpdateListener.onChange(GameSpinnerView.this);
		}
	}

	public int getValue() {
		return mValue;
	}

	public void setUpdateListener(UpdateListener listener) {
		mUpdateListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v == mPrev) {
			dec(false);
		} else if (v == mNext) {
			inc(false);
		}
		// This runs even when the value did not move, so every tap notifies the listener. A tap
		// that does change the value notifies it twice, once from setValue and once here.
		update(true);
	}

	@Override
	public boolean onLongClick(View v) {
		// Pending repeats are dropped first so only one direction repeats at a time. Returning
		// true consumes the long press, so no click fires when the button is released.
		mHandler.removeMessages(SPINNER_INC);
		mHandler.removeMessages(SPINNER_DEC);
		if (v == mPrev) {
			mHandler.sendEmptyMessageDelayed(SPINNER_DEC, SPINNER_CHANGE_TIME);
		} else if (v == mNext) {
			mHandler.sendEmptyMessageDelayed(SPINNER_INC, SPINNER_CHANGE_TIME);
		}
		return true;
	}

	private static final class InternalHandler extends Handler {
		private final WeakReference<GameSpinnerView> mSpinnerRef;

		public InternalHandler(GameSpinnerView spinner) {
			mSpinnerRef = new WeakReference<GameSpinnerView>(spinner);
		}

		@Override
		public void handleMessage(Message msg) {
			GameSpinnerView spinner = mSpinnerRef.get();
			if (spinner == null) {
				return;
			}
			switch (msg.what) {
				case SPINNER_INC:
					// The chain continues only while the button is still pressed, so releasing it
					// stops the repeat at the next tick.
					if (spinner.mNext.isPressed()) {
						spinner.inc(true);
						sendEmptyMessageDelayed(SPINNER_INC, SPINNER_CHANGE_TIME);
					}
					break;
				case SPINNER_DEC:
					if (spinner.mPrev.isPressed()) {
						spinner.dec(true);
						sendEmptyMessageDelayed(SPINNER_DEC, SPINNER_CHANGE_TIME);
					}
					break;
			}
		}
	}

	/**
	 * Receives the spinner itself, so one listener can serve several spinners.
	 */
	public interface UpdateListener {
		public void onChange(GameSpinnerView spinner);
	}
}
