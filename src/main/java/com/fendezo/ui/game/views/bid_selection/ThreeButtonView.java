/*
 * Lays out three buttons in a strip scaled from a 478x124 base, with a square round bid button in
 * the centre and two side buttons reaching under it. Each button's tag holds the Bid it stands
 * for. setCurrentBid fills the centre button, or the left one in confirm mode, setBids fills the
 * sides, and clearCurrentBids resets all three before a refill. Every button click is forwarded
 * unchanged to one external listener, which reads the clicked button's tag.
 */
package com.fendezo.ui.game.views.bid_selection;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.elterel.layout.ScalableFontView;
import com.elterel.view.GameButton;
import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.core.base.Bid;
import com.fendezo.core.game.PlayerType;
import com.fendezo.ui.common.CardManager;
import com.fendezo.ui.common.assets.ResourceConstants;
import com.fendezo.ui.integration.CoreWrapper;
import com.fendezo.ui.service.data.PlayerTurnData;
import com.fendezo.ui.service.messages.MessageUtils;
import com.fendezo.ui.service.messages.ServiceEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * View containing three buttons typically used for selecting bid.
 */
class ThreeButtonView extends ViewGroup implements ScalableFontView, View.OnClickListener {

    private static final int BID_BUTTON_PADDING = 15;
    private static final int BID_BUTTON_HEIGHT = 75;

    /**
     * Holds the three buttons in add order (left, right, centre), so loops over it cover every
     * button.
     */
    private final List<GameButton> mBidButtons = new ArrayList<GameButton>(3);

    private final GameButton mOkMisereWithout3Button;
    private final GameButton mPassDiscardBackButton;
    private final GameButton mBidBtn;
    /**
     * When false, the strip is in confirm mode, and setCurrentBid tags the left button instead of
     * the centre one.
     */
    private boolean mShowBidValue;
    private OnClickListener mOnClickListener;

    public ThreeButtonView(final Context context) {
        super(context);
        mShowBidValue = true;
        // The side buttons are added before the centre one, so the centre button draws over the
        // parts where they overlap.
        mOkMisereWithout3Button = addButton(R.drawable.bid_button_left);
        mPassDiscardBackButton = addButton(R.drawable.bid_button_right);
        mBidBtn = addButton(R.drawable.bid_round_button);
    }

    private GameButton addButton(final int resId) {
        final GameButton result = new GameButton(getContext());
        result.setTypeface(PrefApplication.getSemiboldFont());
        result.setTextColor(ResourceConstants.Color.GAME_SELECT_BID_BUTTON);
        result.setBackgroundResource(resId);
        result.setOnClickListener(this);
        result.setSingleLine(true);
        addView(result);
        mBidButtons.add(result);
        return result;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int width = resolveSize(widthSize, widthMeasureSpec);
        final int height = resolveSize(heightSize, heightMeasureSpec);

        // Scales from the 124-pixel base height; the strip width is capped by the available width
        // and centred.
        final float factor = height / (float)SelectBidView.BID_BUTTONS_HEIGHT;
        final int allWidth = Math.min((int)(SelectBidView.BID_BUTTONS_WIDTH * factor), width);
        final int x = (width - allWidth) / 2;

        // The centre button is a square as tall as the strip; for example, height 124 and width
        // 478 give factor 1 and a 124x124 button at x 177, y 0.
        LayoutParams lp = (LayoutParams) mBidBtn.getLayoutParams();
        lp.scaledHeight = height;
        lp.scaledWidth = height;
        lp.x = x + (allWidth - lp.scaledWidth) / 2;
        lp.y = (height - lp.scaledHeight) / 2;

        // Each side button reaches under the centre by the scaled padding; with factor 1 this is
        // 15 + 177 = 192, so the left spans 0..192 and the right 286..478, each 75 high at y 24.
        final int sideBidWidth =
                Math.round(BID_BUTTON_PADDING * factor) + (allWidth - lp.scaledWidth) / 2;
        for (GameButton button : mBidButtons) {
            lp = (LayoutParams) button.getLayoutParams();
            if (button != mBidBtn) {
                lp.scaledWidth = sideBidWidth;
                lp.scaledHeight = Math.round(BID_BUTTON_HEIGHT * factor);
                if (button == mOkMisereWithout3Button) {
                    lp.x = x;
                } else {
                    lp.x = x + allWidth - lp.scaledWidth;
                }
                lp.y = (height - lp.scaledHeight) / 2;
            }
            // Each button is measured to its computed size while keeping the parent's modes.
            measureChild(button,
                    MeasureSpec.makeMeasureSpec(lp.scaledWidth, widthMode),
                    MeasureSpec.makeMeasureSpec(lp.scaledHeight, heightMode));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = getChildAt(i);
            final LayoutParams lp = (LayoutParams) view.getLayoutParams();
            // Positions come only from onMeasure and are relative to this view.
            view.layout(lp.x, lp.y, lp.x + lp.scaledWidth, lp.y + lp.scaledHeight);
        }
    }

    @Override
    public void setTextSize(float textSize) {
        for (GameButton button : mBidButtons) {
            button.setTextSize(textSize);
        }
    }

    public void setShowBidValue(boolean showBidValue) {
        mShowBidValue = showBidValue;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    @Override
    public void onClick(View v) {
        // Passes the button itself so the listener can read its tag.
        mOnClickListener.onClick(v);
    }

    /**
     * A null player type skips the LOCAL_SHOW_BID broadcast; otherwise the preview carries a fixed
     * turn code of -1.
     */
    public void setCurrentBid(Bid bid, PlayerType playerType) {
        if (mShowBidValue) {
            mBidBtn.setEnabled(true);
            mBidBtn.setText(CoreWrapper.getBidCaption(bid));
            mBidBtn.setSuit(CardManager.getSuitDrawable(bid.trump));
            mBidBtn.setTag(bid);
        } else {
            mOkMisereWithout3Button.setText(R.string.yes);
            mOkMisereWithout3Button.setTag(bid);
        }
        if (playerType != null) {
            final PlayerTurnData data = new PlayerTurnData(playerType, -1);
            data.setBid(bid);
            MessageUtils.broadcast(ServiceEvent.LOCAL_SHOW_BID, data);
        }
    }

    public void clearCurrentBids() {
        for (GameButton button : mBidButtons) {
            button.setTag(null);
            button.setText("");
            button.setSuit(null);
            // Each button stays disabled until a later setCurrentBid or setBids gives it a bid.
            button.setEnabled(false);
        }
    }

    public void setBidConfirmTitles() {
        // The centre button stays disabled in confirm mode, since setCurrentBid then never enables
        // it.
        mBidBtn.setEnabled(false);
        mOkMisereWithout3Button.setText(R.string.yes);
        mPassDiscardBackButton.setText(R.string.no);
    }

    /**
     * Only adds tags and never removes one, so callers clear first. If several misere-type bids
     * are present, the last in iteration order wins the left button.
     */
    public void setBids(final Collection<Bid> bids, final int raspasLevel) {
        for (Bid bid : bids) {
            if (bid.isMisere() || bid == Bid.BID_WITHOUT_3) {
                mOkMisereWithout3Button.setTag(bid);
            } else if (bid == Bid.BID_PASS || bid == Bid.BID_BACK_DISCARD) {
                mPassDiscardBackButton.setTag(bid);
            }
        }
        for (GameButton button : mBidButtons) {
            final Bid bid = (Bid) button.getTag();
            if (bid != null) {
                if (bid == Bid.BID_PASS) {
                    String caption = CoreWrapper.getBidCaption(bid);
                    // For example, raspas level 2 appends a red " x 2" after the pass caption,
                    // while a level of 0 or below leaves the caption plain.
                    if (raspasLevel > 0) {
                        caption += "<font color='red'> x " + raspasLevel + "</font>";
                    }
                    //noinspection deprecation
                    button.setText(Html.fromHtml(caption));
                } else {
                    button.setText(CoreWrapper.getBidCaption(bid));
                }
                button.setEnabled(true);
            } else {
                // Untagged buttons are disabled, including the centre one when it has no bid yet.
                button.setEnabled(false);
            }
        }
    }

    private static class LayoutParams extends ViewGroup.LayoutParams {
        int x;
        int y;
        int scaledWidth;
        int scaledHeight;

        public LayoutParams(final int width, final int height) {
            super(width, height);
        }
    }
}
