/*
 * A bid-selection panel: a scrolling gallery of ordinary bids above a row of three buttons. For
 * SELECT_BID or SELECT_CONTRACT, dispatchAction stores the turn parameters in the button row and
 * refills the gallery with the valid bids. Pass, without-3, back-discard and misère bids are
 * filtered out of the gallery and placed on the side buttons instead. Selecting a gallery item
 * copies its bid onto the round middle button and broadcasts SHOW_BID. Clicking any button
 * executes MAKE_TURN with that button's tagged bid and the stored player type and turn code.
 */
package com.fendezo.ui.game.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.fendezo.R;
import com.fendezo.core.base.Bid;
import com.fendezo.core.game.Player;
import com.fendezo.ui.common.AbstractGameLayout;
import com.fendezo.ui.common.CardManager;
import com.fendezo.ui.common.PrefApplication;
import com.fendezo.ui.common.interfaces.ScalableFontView;
import com.fendezo.ui.common.views.GameButton;
import com.fendezo.ui.game.interfaces.ControllerClient;
import com.fendezo.ui.service.PrefEvent;
import com.fendezo.ui.service.actions.Action;
import com.fendezo.ui.service.data.PlayerTurnData;
import com.fendezo.ui.service.data.PlayerTurnParams;
import com.fendezo.ui.wrappers.CoreWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectBidView extends AbstractGameLayout implements ControllerClient {
	static final int BID_BUTTONS_WIDTH = 478;
	static final int BID_BUTTONS_HEIGHT = 124;
	private static final int GALLERY_VERT_PADDING = 3;

	private final ThreeButtonView mThreeButtonsView;
	private final ExtGallery mGallery;
	private final BidAdapter mAdapter;
	/**
	 * Holds the type of the last SELECT_BID or SELECT_CONTRACT action handled.
	 */
	PrefEvent mLastAction;

	public SelectBidView(Context context) {
		super(context);
		
		// The button row is placed at 310 with height BID_BUTTONS_HEIGHT (124), which sums to this
		// basic height of 434.
		mBasicWidth = BID_BUTTONS_WIDTH;
		mBasicHeight = 434;

		mAdapter = new BidAdapter(context);
		mGallery = new ExtGallery(context);

		// The padding is scaled to the screen and truncated, e.g. a factor of 1.5 gives (int) 4.5
		// = 4 pixels above and below.
		int o = (int) (GALLERY_VERT_PADDING * getScreenScaleFactorY());
		mGallery.setPadding(0, o, 0, o);
		mGallery.setSpacing(0);
		mGallery.setBackgroundResource(R.drawable.bid_background);
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is the bid stored by BidView.setBid, so the middle button takes exactly
				// the bid shown in the gallery.
				Bid bid = (Bid) view.getTag();
				if (bid != null)
					mThreeButtonsView.setCurrentBid(bid);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// This clears and disables all three buttons, not only the middle one.
				mThreeButtonsView.clearCurrentBids();
			}
		});

		mGallery.setAdapter(mAdapter);
		addView(mGallery, new LayoutParams(39, 118, 400, 183).setTextSize(38));

		mThreeButtonsView = new ThreeButtonView(context);
		addView(mThreeButtonsView,
				new LayoutParams(0, 310, BID_BUTTONS_WIDTH,
						BID_BUTTONS_HEIGHT).setTextSize(35));
	}

	@Override
	public void dispatchAction(Action action) {
		switch (action.getType()) {
		case SELECT_CONTRACT:
		case SELECT_BID:
			mLastAction = action.getType();
			PlayerTurnParams pp = (PlayerTurnParams) action.getData();
			mThreeButtonsView.setTurnParams(pp);
			Collection<Bid> bids = pp.getValidBids();
			// Clearing first removes the previous turn's tags, so setBids below only re-enables
			// side buttons for bids valid in this turn.
			mThreeButtonsView.clearCurrentBids();
			mAdapter.update(bids);
			if (mGallery.getCount() > 0) {
				// When the selection is already at position 0, no selection event follows the data
				// change, so the middle button is filled directly.
				if (mGallery.getSelectedItemPosition() == 0)
					mThreeButtonsView.setCurrentBid((Bid) mGallery
							.getSelectedItem());
				else
					// Position will be changed to 0 and event
					// onItemSelected will fire.
					mGallery.setSelection(0);
			}
			// The gallery is hidden when every valid bid was filtered out, e.g. when only pass and
			// misère bids are allowed.
			mGallery
					.setVisibility(mGallery.getCount() > 0 ? View.VISIBLE
							: View.GONE);
			mThreeButtonsView.setBids(bids, pp.getRaspasLevel());
			break;
		}
	}

	@Override
	public int getControllerState() {
		return 4;
	}

	/**
	 * Backs the gallery with the filtered bid list. It caches exactly one BidView per bid in an
	 * EnumMap, so views survive list updates and text-size changes reach all of them.
	 */
	static class BidAdapter extends BaseAdapter {
		private final List<Bid> mBidList = new ArrayList<Bid>();
		private final Set<Bid> BIDS_TO_SKIP;
		private float mTextSize;
		private Map<Bid, BidView> mBidViews = new EnumMap<Bid, BidView>(Bid.class);
		private final Context mContext;

		public BidAdapter(Context context) {
			Set<Bid> skipSet = EnumSet
					.of(Bid.BID_PASS, Bid.BID_WITHOUT_3, Bid.BID_BACK_DISCARD);
			// Every misère bid is skipped here because ThreeButtonView.setBids puts misères on its
			// left button.
			skipSet.addAll(Bid.MISERES);
			BIDS_TO_SKIP = Collections.unmodifiableSet(skipSet);
			mContext = context;
		}

		public void update(Collection<Bid> newBids) {
			mBidList.clear();
			for (Bid bid : newBids)
				if (!BIDS_TO_SKIP.contains(bid))
					mBidList.add(bid);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mBidList.size();
		}

		@Override
		public Bid getItem(int position) {
			return mBidList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Bid bid = getItem(position);

			// convertView is ignored, so a view is never rebound to a different bid. Each bid
			// keeps its own view for the adapter's lifetime.
			BidView view = mBidViews.get(bid);
			if (view == null) {
				view = new BidView(mContext, this);
				view.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
				view.setBackgroundResource(R.drawable.bid);
				view.setBid(bid);
				mBidViews.put(bid, view);
			}
			return view;
		}

		public float getTextSize() {
			return mTextSize;
		}

		public void setViewsTextSizes(float textSize) {
			// Unchanged sizes are skipped so the cached views are not relaid out. Views created
			// later pick up the stored size through getTextSize in the BidView constructor.
			if (Float.compare(mTextSize, textSize) != 0) {
				mTextSize = textSize;
				for (BidView view : mBidViews.values())
					view.setTextSize(textSize);
			}
		}
	}

	/**
	 * One gallery cell: a centred caption with the trump suit drawable below it. Its width is
	 * derived from the given height to keep a 100:173 aspect.
	 */
	static class BidView extends ViewGroup {
		private static final float BASE_VIEW_WIDTH = 100.0f;
		private static final float BASE_VIEW_HEIGHT = 173.0f;

		private final TextView mTextView;
		private Bid mBid;

		public BidView(Context context, BidAdapter adapter) {
			super(context);
			mTextView = new TextView(context);
			mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			mTextView.setTextColor(0xFFF7DB75);
			setTextSize(adapter.getTextSize());
			mTextView.setTypeface(PrefApplication.getSemiboldFont());
			addView(mTextView, new LayoutParams(-2, -2));
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			final int height = MeasureSpec.getSize(heightMeasureSpec);
			// For example, a height of 183 gives 100 * (183 / 173) ≈ 105.8, truncated to 105.
			// resolveSize then fits this to the width spec.
			final int width = (int) (BASE_VIEW_WIDTH * (height / BASE_VIEW_HEIGHT));

			measureChild(mTextView, widthMeasureSpec, heightMeasureSpec);

			setMeasuredDimension(resolveSize(width, widthMeasureSpec),
					resolveSize(height, heightMeasureSpec));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			int height = b - t;

			int w = mTextView.getMeasuredWidth();
			int h = mTextView.getMeasuredHeight();

			// The caption is centred. If it is larger than the cell, x or y goes negative and the
			// text overflows evenly on both sides.
			int x = (width - w) / 2;
			int y = (height - h) / 2;
			mTextView.layout(x, y, x + w, y + h);
		}

		public void setBid(Bid bid) {
			// The first call always applies, because mBid starts null. Repeating the same bid
			// leaves the caption and drawable untouched.
			if (mBid != bid) {
				mBid = bid;
				setTag(mBid);
				mTextView.setText(CoreWrapper.getBidCaption(mBid, true));
				Drawable d = CardManager.getSuitDrawable(mBid.trump);
				// Only the bottom compound-drawable slot is set, so the suit icon sits under the
				// caption.
				mTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, d);
			}
		}

		public void setTextSize(float textSize) {
			// The size is taken as raw pixels, not scaled sp.
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Forwards font scaling to the adapter. The adapter is set before the gallery is added to the
	 * layout, so the cast finds a BidAdapter.
	 */
	static class ExtGallery extends Gallery implements ScalableFontView {

		public ExtGallery(Context context) {
			super(context);
		}

		@Override
		public void setTextSize(float textSize) {
			((BidAdapter) getAdapter()).setViewsTextSizes(textSize);
		}
	}

	/**
	 * Holds three buttons: the left one for misère or without-3, the right one for pass or
	 * back-discard, and the round middle one for the gallery's current bid. Each button carries
	 * its bid as a tag, which onClick reads.
	 */
	static class ThreeButtonView extends ViewGroup implements
			ScalableFontView, View.OnClickListener {
		private static final int BID_BUTTON_HEIGHT = 75;
		private static final int BID_BUTTON_PADDING = 15;

		private final GameButton mMisereWithout3Button;
		private final GameButton mPassDiscardBackButton;
		private final GameButton mBidBtn;
		private final List<GameButton> mBidButtons = new ArrayList<GameButton>(3);
		private Player.Type mPlayerType;
		/**
		 * This is sent with MAKE_TURN, while SHOW_BID broadcasts use -1 instead.
		 */
		private long mTurnCode;

		public ThreeButtonView(Context context) {
			super(context);
			mMisereWithout3Button = addButton(R.drawable.bid_button_left);
			mPassDiscardBackButton = addButton(R.drawable.bid_button_right);
			// The round button is added last, so it is drawn over the inner ends of the side
			// buttons, which overlap it by the padding.
			mBidBtn = addButton(R.drawable.bid_round_button);
		}

		private GameButton addButton(int resourceId) {
			GameButton btn = new GameButton(getContext());
			btn.setTypeface(PrefApplication.getSemiboldFont());
			btn.setTextColor(0xFF172E03);
			btn.setBackgroundResource(resourceId);
			btn.setOnClickListener(this);
			btn.setSingleLine();
			addView(btn);
			mBidButtons.add(btn);
			return btn;
		}

		/**
		 * Carries the rectangles computed in onMeasure for onLayout. generateDefaultLayoutParams
		 * makes addView without params produce this type, so the casts succeed.
		 */
		private static class LayoutParams extends ViewGroup.LayoutParams {
			public LayoutParams(int width, int height) {
				super(width, height);
			}

			int x;
			int y;
			int scaledWidth;
			int scaledHeight;
		}

		public void setTurnParams(PlayerTurnParams pp) {
			mPlayerType = pp.playerType;
			mTurnCode = pp.turnCode;
		}

		@Override
		protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
			return new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Calculating the size of each button:
			// - Middle bid button should occupy the maximum possible space and
			// its position is center.
			// - Other buttons are scaled proportionally to the middle one, so
			// this button's size defines the other buttons too.

			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			int wMode = MeasureSpec.getMode(widthMeasureSpec);
			int hMode = MeasureSpec.getMode(heightMeasureSpec);

			width = resolveSize(width, widthMeasureSpec);
			height = resolveSize(height, heightMeasureSpec);

			// For example, a height of 186 gives ratio 186 / 124 = 1.5.
			float ratio = height / (float) SelectBidView.BID_BUTTONS_HEIGHT;

			LayoutParams lp = (LayoutParams) mBidBtn.getLayoutParams();

			// The middle button is a centred square whose side equals the full height. With width
			// 718 and height 186 it spans x 266 to 452.
			lp.scaledHeight = height;
			lp.scaledWidth = height;
			lp.x = (width - lp.scaledWidth) / 2;
			lp.y = (height - lp.scaledHeight) / 2;

			int padding = Math.round(BID_BUTTON_PADDING * ratio);
			// Continuing that example: the padding is round(15 * 1.5) = 23, so each side button is
			// 266 + 23 = 289 wide. The left one spans 0 to 289 and the right one 429 to 718. Their
			// height is round(75 * 1.5) = 113 at y = 36.
			int sidesWidth = ((width - lp.scaledWidth) / 2) + padding;

			for (GameButton btn : mBidButtons) {
				LayoutParams btnLp = (LayoutParams) btn.getLayoutParams();
				if (btn != mBidBtn) {
					btnLp.scaledWidth = sidesWidth;
					btnLp.scaledHeight = Math.round(BID_BUTTON_HEIGHT * ratio);
					if (btn == mMisereWithout3Button)
						btnLp.x = 0;
					else
						btnLp.x = width - btnLp.scaledWidth;
					btnLp.y = (height - btnLp.scaledHeight) / 2;
				}
				// Children are measured with the parent's modes but the precomputed sizes.
				measureChild(btn, MeasureSpec.makeMeasureSpec(btnLp.scaledWidth,
						wMode), MeasureSpec.makeMeasureSpec(btnLp.scaledHeight,
						hMode));
			}
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// Positions come only from onMeasure, so a layout pass without a prior measure would
			// use stale rectangles.
			for (int i = 0, count = getChildCount(); i < count; ++i) {
				View child = getChildAt(i);
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				child.layout(lp.x, lp.y, lp.x + lp.scaledWidth, lp.y
						+ lp.scaledHeight);
			}
		}

		@Override
		public void setTextSize(float textSize) {
			for (GameButton btn : mBidButtons)
				btn.setTextSize(textSize);
		}

		@Override
		public void onClick(View view) {
			PlayerTurnData data = new PlayerTurnData(mPlayerType, mTurnCode);
			data.setBid((Bid) view.getTag());
			PrefEvent.MAKE_TURN.execute(data);
		}

		public void setCurrentBid(Bid bid) {
			mBidBtn.setEnabled(true);
			mBidBtn.setTag(bid);
			mBidBtn.setText(CoreWrapper.getBidCaption(bid));
			mBidBtn.setSuit(bid.trump);
			// The display broadcast uses turn code -1 rather than the stored one.
			PlayerTurnData data = new PlayerTurnData(mPlayerType, -1);
			data.setBid(bid);
			PrefEvent.SHOW_BID.broadcast(data);
		}

		public void clearCurrentBids() {
			for (GameButton btn : mBidButtons) {
				btn.setTag(null);
				btn.setText("");
				btn.setSuit(null);
				btn.setEnabled(false);
			}
		}

		public void setBids(Collection<Bid> bids, int raspasLevel) {
			// When several bids of one group are valid, the last one in the collection ends up on
			// the button.
			for (Bid bid : bids) {
				if (bid.isMisere() || bid == Bid.BID_WITHOUT_3)
					mMisereWithout3Button.setTag(bid);
				else if (bid == Bid.BID_PASS || bid == Bid.BID_BACK_DISCARD)
					mPassDiscardBackButton.setTag(bid);
			}

			// A button without a tag stays disabled. The middle button keeps the tag set by
			// setCurrentBid and is re-captioned here.
			for (GameButton btn : mBidButtons) {
				Bid bid = (Bid) btn.getTag();
				if (bid != null) {
					if (bid == Bid.BID_PASS) {
						String caption = CoreWrapper.getBidCaption(bid);
						// Only the BOTTOM player with a positive raspas level gets the red suffix,
						// rendered through Html.fromHtml, e.g. level 2 appends a red " x 2".
						if (bid == Bid.BID_PASS && raspasLevel > 0
								&& mPlayerType == Player.Type.BOTTOM) {
							caption += "<font color='red'> x " + raspasLevel
									+ "</font>";
						}
						btn.setText(Html.fromHtml(caption));
					} else
						btn.setText(CoreWrapper.getBidCaption(bid));
					btn.setEnabled(true);
				} else
					btn.setEnabled(false);
			}
		}
	}
}
