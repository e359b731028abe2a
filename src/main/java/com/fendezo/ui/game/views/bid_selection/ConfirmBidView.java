/*
 * Second page of the bid flow, showing a fixed caption, the chosen bid with its suit icon, and a
 * yes/no strip whose yes button carries the bid as its tag. Clicks on the strip go to the
 * installed listener, which tells yes from no by whether the clicked button has a tag.
 */
package com.fendezo.ui.game.views.bid_selection;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.elterel.layout.AbstractGameLayout;
import com.elterel.view.GameTextView;
import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.core.base.Bid;
import com.fendezo.ui.common.CardManager;
import com.fendezo.ui.common.assets.ResourceConstants;
import com.fendezo.ui.integration.CoreWrapper;

/**
 * View used to confirm selected bid.
 */
class ConfirmBidView extends AbstractGameLayout {

    private static final int TEXT_VIEW_HEIGHT = 53;

    private final GameTextView mBidView;
    private final ThreeButtonView mThreeButtonsView;

    public ConfirmBidView(final Context context) {
        super(context);

        // Uses the same base size as the outer selector, so both flipper pages scale alike.
        mBasicWidth = SelectBidView.WIDTH;
        mBasicHeight = SelectBidView.HEIGHT;

        addTextView(getContext(), new LayoutParams(39, 118, 400, TEXT_VIEW_HEIGHT)).setText(R.string.you_selected);
        mBidView = addTextView(getContext(),
                alignCenterHorizontal(171, ViewGroup.LayoutParams.WRAP_CONTENT, TEXT_VIEW_HEIGHT));

        // In confirm mode the centre bid button is disabled, and setCurrentBid tags only the left
        // "yes" button, so the right "no" button keeps a null tag.
        mThreeButtonsView = new ThreeButtonView(context);
        mThreeButtonsView.setBidConfirmTitles();
        mThreeButtonsView.setShowBidValue(false);
        addView(mThreeButtonsView, new LayoutParams(0, 310, SelectBidView.BID_BUTTONS_WIDTH, SelectBidView.BID_BUTTONS_HEIGHT).setTextSize(ResourceConstants.TextSize.GAME_SELECT_BID_BUTTON));
    }

    private GameTextView addTextView(Context context, LayoutParams params) {
        final GameTextView result = new GameTextView(context);
        result.setTextColor(ResourceConstants.Color.GAME_CONFIRM_TEXT);
        result.setTextSize(ResourceConstants.TextSize.GAME_CONFIRM_TEXT);
        result.setTypeface(PrefApplication.getSemiboldFont());
        addView(result, params.setTextSize(ResourceConstants.TextSize.GAME_CONFIRM_TEXT));
        return result;
    }

    /**
     * A null player type stops ThreeButtonView from broadcasting a bid preview. No-trump bids
     * clear the icon, so one left from an earlier suited bid does not linger.
     */
    public void setSelectedBid(final Bid bid) {
        mThreeButtonsView.setCurrentBid(bid, null);
        mBidView.setText(CoreWrapper.getBidCaption(bid));
        if (bid.noTrump()) {
            mBidView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            final Drawable drawable = CardManager.getSuitDrawable(bid.trump);
            mBidView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    /**
     * Clicks come from the strip's buttons, not from this layout itself.
     */
    @Override
    public void setOnClickListener(final OnClickListener l) {
        mThreeButtonsView.setOnClickListener(l);
    }
}
