/*
 * Presents the bids a player may make. Ordinary bids scroll in a gallery whose selection fills the
 * centre button of a three-button strip, while pass, discard-back, misere and without-3 bids go to
 * the side buttons. A SELECT_BID or SELECT_CONTRACT event reloads both from the turn parameters.
 * Each gallery selection change re-tags the centre button and broadcasts LOCAL_SHOW_BID for the
 * current player. Gallery items carry their Bid as a view tag, which the selection listener reads
 * back, and a count of valid bids is kept for the owner's confirmation rule.
 */
package com.fendezo.ui.game.views.bid_selection;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.elterel.layout.AbstractGameLayout;
import com.elterel.layout.ScalableFontView;
import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.core.base.Bid;
import com.fendezo.core.game.PlayerType;
import com.fendezo.ui.common.CardManager;
import com.fendezo.ui.common.assets.ResourceConstants;
import com.fendezo.ui.game.interfaces.ControllerClient;
import com.fendezo.ui.game.interfaces.ControllerState;
import com.fendezo.ui.integration.CoreWrapper;
import com.fendezo.ui.service.data.PlayerTurnParams;
import com.fendezo.ui.service.messages.ServiceEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * View used to offer user to select bid.
 */
class FirstSelectBidView extends AbstractGameLayout implements ControllerClient {

    private final ThreeButtonView mThreeButtonsView;
    private final ExtGallery mGallery;
    private final BidAdapter mAdapter;
    /**
     * Player of the current turn, set by dispatchAction and passed with each selection so the
     * preview broadcast names that player.
     */
    private PlayerType mPlayerType;
    /**
     * Number of valid bids other than BID_BACK_DISCARD; for example, {6 spades, pass, back
     * discard} gives 2.
     */
    private int mValidBidCount;

    public FirstSelectBidView(final Context context) {
        super(context);

        mBasicWidth = SelectBidView.WIDTH;
        mBasicHeight = SelectBidView.HEIGHT;

        mAdapter = new BidAdapter(context);

        mGallery = new ExtGallery(context);
        // Three base pixels scaled by the vertical screen factor; for example, a factor of 1.5
        // gives 4 after truncation.
        final int paddingVertical = (int) (3 * getScreenScaleFactorY());
        mGallery.setPadding(0, paddingVertical, 0, paddingVertical);
        mGallery.setSpacing(0);
        mGallery.setBackgroundResource(R.drawable.bid_background);
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // BidView.setBid stores the bid as the tag, so a null tag means a view not yet
                // bound to a bid, and nothing is changed.
                final Bid bid = (Bid) view.getTag();
                if (bid == null) {
                    return;
                }
                mThreeButtonsView.setCurrentBid(bid, mPlayerType);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mThreeButtonsView.clearCurrentBids();
            }
        });
        // ExtGallery.setTextSize casts getAdapter() to BidAdapter, so the gallery needs this
        // adapter before its text size is set.
        mGallery.setAdapter(mAdapter);
        addView(mGallery,
                new LayoutParams(39, 118, 398, 183).setTextSize(ResourceConstants.TextSize.GAME_SELECT_BID_GALLERY));

        mThreeButtonsView = new ThreeButtonView(context);
        addView(mThreeButtonsView, new LayoutParams(0, 310, SelectBidView.BID_BUTTONS_WIDTH, SelectBidView.BID_BUTTONS_HEIGHT).setTextSize(ResourceConstants.TextSize.GAME_SELECT_BID_BUTTON));
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        mThreeButtonsView.setOnClickListener(l);
    }

    @Override
    public void dispatchAction(final ServiceEvent<?> event, final Object message) {
        // Any other event type is ignored.
        switch (event.type) {
            case SELECT_BID:
            case SELECT_CONTRACT:
                final PlayerTurnParams params = (PlayerTurnParams) event.getValue(message);
                mPlayerType = params.playerType;
                final Collection<Bid> bids = params.getValidBids();
                mValidBidCount = bids.size();
                if (bids.contains(Bid.BID_BACK_DISCARD)) {
                    --mValidBidCount;   // back discard isn't counted as a valid bid
                }
                // Clearing first drops every tag from the previous turn. setBids never untags a
                // side button whose bid is absent this time, so without this a stale pass or
                // misere would stay tagged and enabled.
                mThreeButtonsView.clearCurrentBids();
                // The adapter filters out pass, without-3, back-discard and misere bids, so the
                // gallery can be empty even when valid bids exist.
                mAdapter.update(bids);
                if (mGallery.getCount() > 0) {
                    if (mGallery.getSelectedItemPosition() == 0) {
                        // onItemSelected isn't invoked by the framework, do it manually
                        mThreeButtonsView.setCurrentBid(
                                (Bid) mGallery.getSelectedItem(), params.playerType);
                    } else {
                        // in this case the framework will invoke mOnItemSelectedListener
                        mGallery.setSelection(0);
                    }
                }
                // Hidden when every valid bid went to the side buttons.
                mGallery.setVisibility(mGallery.getCount() > 0 ? VISIBLE : GONE);
                // Runs after setCurrentBid, so when the centre button is already tagged, setBids'
                // pass over all three buttons keeps it enabled.
                mThreeButtonsView.setBids(bids, params.getRaspasLevel());
                break;
        }
    }

    /**
     * Read by SelectBidView, where a count of one or less means the choice is never confirmed.
     */
    public int getValidBidCount() {
        return mValidBidCount;
    }

    @Override
    public int getControllerState() {
        return ControllerState.AUTO_HIDE;
    }

    /**
     * Adapter containing list of bids to select.
     */
    static class BidAdapter extends BaseAdapter {

        private final List<Bid> mBidList = new ArrayList<Bid>();
        /**
         * EnumSet requires an enum, so Bid is an enum type; the bids listed here appear on the
         * side buttons instead of in the gallery.
         */
        private final Set<Bid> mBidsToSkip = EnumSet.of(Bid.BID_PASS, Bid.BID_WITHOUT_3,
                Bid.BID_BACK_DISCARD);
        private final Context mContext;
        private float mTextSize;

        public BidAdapter(final Context context) {
            // Misere bids come as a collection, so they are added here rather than in EnumSet.of.
            mBidsToSkip.addAll(Bid.MISERES);
            mContext = context;
        }

        /**
         * Keeps the caller's iteration order, then notifies the gallery so it rebuilds its item
         * views.
         */
        public void update(final Collection<Bid> collection) {
            mBidList.clear();
            for (Bid bid : collection) {
                if (!mBidsToSkip.contains(bid)) {
                    mBidList.add(bid);
                }
            }
            this.notifyDataSetChanged();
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
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final Bid bid = getItem(position);
            final BidView result;
            // A recycled BidView is reused with its existing text size and background. Only new
            // views take mTextSize, because ExtGallery updates existing children itself.
            if (convertView instanceof BidView) {
                result = (BidView) convertView;
            } else {
                result = new BidView(mContext);
                result.setTextSize(mTextSize);
                // Width wraps while height fills the gallery, and BidView.onMeasure then derives
                // the width from that height.
                result.setLayoutParams(new Gallery.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                result.setBackgroundResource(R.drawable.bid);
            }
            result.setBid(bid);
            return result;
        }

        /**
         * Stored for item views created after this call.
         */
        void setTextSize(final float textSize) {
            mTextSize = textSize;
        }
    }

    /**
     * Gallery containing bids.
     */
    static class ExtGallery extends Gallery implements ScalableFontView {
        /**
         * Last size applied, starting at 0.
         */
        private float mTextSize;

        public ExtGallery(final Context context) {
            super(context);
        }

        public float getTextSize() {
            return mTextSize;
        }

        @Override
        public void setTextSize(final float textSize) {
            // Skips the pass over children when the size is unchanged; a first call with 0 also
            // returns here.
            if (Float.compare(mTextSize, textSize) == 0) {
                return;
            }
            mTextSize = textSize;
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child instanceof BidView) {
                    ((BidView) child).setTextSize(textSize);
                }
            }
            ((BidAdapter) getAdapter()).setTextSize(textSize);
        }
    }

    /**
     * View corresponding to a single bid.
     */
    static class BidView extends ViewGroup {
        /**
         * Base cell proportions of 100 wide by 173 high; only their ratio is used.
         */
        private static final float BASE_VIEW_WIDTH = 100f;
        private static final float BASE_VIEW_HEIGHT = 173f;

        private final TextView mTextView;
        private Bid mBid;

        public BidView(final Context context) {
            super(context);

            mTextView = new TextView(context);
            mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            mTextView.setTextColor(ResourceConstants.Color.GAME_SELECT_BID_GALLERY);
            mTextView.setTypeface(PrefApplication.getSemiboldFont());

            addView(mTextView, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, final int heightMeasureSpec) {
            final int height = MeasureSpec.getSize(heightMeasureSpec);
            measureChild(mTextView, widthMeasureSpec, heightMeasureSpec);
            // Width follows height at 100:173; for example, a height of 346 gives 200. resolveSize
            // then fits that to the width spec.
            final int width = (int) (height / BASE_VIEW_HEIGHT * BASE_VIEW_WIDTH);
            setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                    resolveSize(height, heightMeasureSpec));
        }

        @Override
        protected void onLayout(final boolean changed, final int left, final int top,
                                final int right, final int bottom) {
            final int width = mTextView.getMeasuredWidth();
            final int height = mTextView.getMeasuredHeight();
            // Centres the text in the cell, with any odd leftover pixel going right or down
            // because of integer division; for example, a 100-wide cell with 61-wide text gives x
            // 19.
            final int x = (right - left - width) / 2;
            final int y = (bottom - top - height) / 2;
            mTextView.layout(x, y, x + width, y + height);
        }

        public void setBid(final Bid bid) {
            // Enum identity comparison is enough here, and rebinding the same bid skips the
            // caption and drawable work.
            if (mBid == bid) {
                return;
            }
            mBid = bid;
            // The gallery's selection listener reads this tag back.
            setTag(mBid);
            mTextView.setText(CoreWrapper.getBidCaption(mBid, true));
            final Drawable drawable = CardManager.getSuitDrawable(mBid.trump);
            // The suit icon sits below the caption.
            mTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
        }

        public void setTextSize(final float textSize) {
            // Taken as raw pixels, not scaled sp; a relayout is requested because the text bounds
            // change.
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            requestLayout();
            invalidate();
        }
    }

}
