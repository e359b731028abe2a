/*
 * Drives the bid choice for a turn through a two-page flipper, where page 0 lists the bids and
 * page 1 asks to confirm one. An incoming SELECT_BID or SELECT_CONTRACT event stores the turn's
 * player, turn code and cards, returns to page 0 and forwards the event there. Both pages report
 * button clicks back here. A chosen bid is either sent at once as a LOCAL_MAKE_TURN broadcast or
 * first shown on the confirm page, depending on the bid, the number of valid bids and the
 * ConfirmBid setting.
 */
package com.fendezo.ui.game.views.bid_selection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.elterel.layout.AbstractGameLayout;
import com.fendezo.core.base.Bid;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.game.PlayerType;
import com.fendezo.ui.common.settings.ConfirmBid;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.game.interfaces.ControllerClient;
import com.fendezo.ui.service.data.PlayerTurnData;
import com.fendezo.ui.service.data.PlayerTurnParams;
import com.fendezo.ui.service.messages.MessageUtils;
import com.fendezo.ui.service.messages.ServiceEvent;

/**
 * View used to select bid.
 */
public class SelectBidView extends AbstractGameLayout
        implements ControllerClient, View.OnClickListener {

    /**
     * The bid list is added to the flipper first, so it is index 0 and the confirm page is index
     * 1.
     */
    private static final int SELECT_BID_VIEW_INDEX = 0;

    /**
     * Base dimensions shared by both pages and by the button strip's scaling.
     */
    static final int WIDTH = 478;
    static final int HEIGHT = 434;
    static final int BID_BUTTONS_WIDTH = 478;
    static final int BID_BUTTONS_HEIGHT = 124;

    private final ViewFlipper mViewFlipper;
    private final FirstSelectBidView mFirstSelectBidView;
    private final ConfirmBidView mConfirmBid;

    private PlayerType mPlayerType;
    private long mTurnCode;
    private boolean mSelectingContract;
    private CardSet mPlayerCards;

    public SelectBidView(final Context context) {
        super(context);

        mBasicWidth = WIDTH;
        mBasicHeight = HEIGHT;

        mViewFlipper = new ViewFlipper(context);
        addView(mViewFlipper, new LayoutParams(0, 0, WIDTH, HEIGHT));

        mFirstSelectBidView = new FirstSelectBidView(context);
        mFirstSelectBidView.setOnClickListener(this);
        mViewFlipper.addView(mFirstSelectBidView);

        mConfirmBid = new ConfirmBidView(context);
        mConfirmBid.setOnClickListener(this);
        mViewFlipper.addView(mConfirmBid, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void dispatchAction(final ServiceEvent<?> event, final Object message) {
        if (event == ServiceEvent.SELECT_BID || event == ServiceEvent.SELECT_CONTRACT) {
            final PlayerTurnParams params = (PlayerTurnParams) event.getValue(message);
            setTurnParams(params);
            // Selects which SMART rule applies: in contract mode the trump suit held is judged,
            // otherwise only miseres are confirmed.
            mSelectingContract = (event == ServiceEvent.SELECT_CONTRACT);

            // Returns to the list page, so a confirm page left open from an earlier turn is not
            // shown.
            mViewFlipper.setDisplayedChild(SELECT_BID_VIEW_INDEX);
            mFirstSelectBidView.dispatchAction(event, message);
        }
    }

    @Override
    public int getControllerState() {
        return mFirstSelectBidView.getControllerState();
    }

    /**
     * Pass and back-discard are never confirmed, and nothing is confirmed when at most one valid
     * bid exists. Under SMART during contract selection, a bid is confirmed when its trump is not
     * a real suit or the player holds fewer than three cards of it; for example, a hearts contract
     * with two hearts in hand is confirmed, but with three it is not.
     */
    private boolean shouldConfirmBid(final Bid bid) {
        if (bid == Bid.BID_BACK_DISCARD || bid == Bid.BID_PASS ||
                mFirstSelectBidView.getValidBidCount() <= 1) {
            return false;
        }
        final ConfirmBid confirmBid = PrefSettings.getConfirmBid();
        switch (confirmBid) {
            case ALWAYS:
                return true;
            case SMART:
                if (mSelectingContract) {
                    return (!bid.trump.isValidSuit) || (mPlayerCards.suitSize(bid.trump) < 3);
                } else {
                    return bid.isMisere();
                }
            case EIGHT_AND_ABOVE:
                // For example, a level-7 bid goes straight through, while level 8 is confirmed.
                return (bid.level >= 8) || (bid == Bid.BID_WITHOUT_3);
            default:
                return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Which page is showing decides how the clicked button's tag is read.
        final int index = mViewFlipper.indexOfChild(mViewFlipper.getCurrentView());
        switch (index) {
            case SELECT_BID_VIEW_INDEX:
                // The tag is the bid that ThreeButtonView attached to the clicked button.
                final Bid bid = (Bid) v.getTag();
                if (shouldConfirmBid(bid)) {
                    mConfirmBid.setSelectedBid(bid);
                    mViewFlipper.showNext();
                } else {
                    makeTurn(bid);
                }
                break;
            default:    // confirm bid
                if (v.getTag() == null) {   // cancel button
                    mViewFlipper.showPrevious();
                } else {
                    // On this page only the yes button is tagged, and its tag is the bid being
                    // confirmed.
                    makeTurn((Bid) v.getTag());
                }
        }
    }

    private void makeTurn(final Bid bid) {
        // Echoes the player and turn code stored from the last SELECT event.
        final PlayerTurnData turnData = new PlayerTurnData(mPlayerType, mTurnCode);
        turnData.setBid(bid);
        MessageUtils.broadcast(ServiceEvent.LOCAL_MAKE_TURN, turnData);
    }

    /**
     * Must run before any click, because makeTurn and the SMART rule read these fields.
     */
    public void setTurnParams(final PlayerTurnParams turnParams) {
        mPlayerType = turnParams.playerType;
        mTurnCode = turnParams.turnCode;
        mPlayerCards = turnParams.getCards();
    }
}
