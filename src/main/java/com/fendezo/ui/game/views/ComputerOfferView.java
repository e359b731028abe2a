/*
 * Builds an offer panel in code: a marquee text line showing an offer message, plus accept and
 * decline buttons. Button clicks are routed by view id to acceptOffer or declineOffer. Those
 * methods broadcast local service events that hide the panel and report the answer. The player
 * type selects a left- or right-facing background.
 */
package com.fendezo.ui.game.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.elterel.layout.AbstractGameLayout;
import com.elterel.view.GameButton;
import com.elterel.view.GameTextView;
import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.core.game.PlayerType;
import com.fendezo.ui.common.interfaces.PlayerView;
import com.fendezo.ui.service.messages.EventConsts;
import com.fendezo.ui.service.messages.MessageUtils;
import com.fendezo.ui.service.messages.ServiceEvent;

public class ComputerOfferView extends AbstractGameLayout
    implements PlayerView, View.OnClickListener {

    private PlayerType mPlayerType;
    private final GameTextView mTextView;
    /**
     * The last text passed to setMessage, kept so that identical updates can be skipped.
     */
    private String mMessage;

    public ComputerOfferView(Context context) {
        this(context, null, 0);
    }

    public ComputerOfferView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComputerOfferView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final int textColor = 0xff152e07;
        Resources resources = getResources();
        // Base dimensions come from integer resources and are stored in fields inherited from
        // AbstractGameLayout.
        mBasicWidth = resources.getInteger(R.integer.computer_offer_width);
        mBasicHeight = resources.getInteger(R.integer.computer_offer_height);

        mTextView = new GameTextView(context);
        mTextView.setTextColor(textColor);
        mTextView.setSingleLine();
        mTextView.setHorizontallyScrolling(true);
        // A repeat limit of -1 scrolls the marquee forever. The single line, horizontal scrolling,
        // focusability and setSelected(true) together are what let Android run a marquee.
        mTextView.setMarqueeRepeatLimit(-1);
        mTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mTextView.setFocusable(true);
        mTextView.setFocusableInTouchMode(true);
        mTextView.setSelected(true);
        mTextView.setTypeface(PrefApplication.getSemiboldFont());
        final AbstractGameLayout.LayoutParams textViewParams =
                new AbstractGameLayout.LayoutParams(5, 25, 285, 50).setTextSize(32f);
        addView(mTextView, textViewParams);
        GameButton acceptButton = new GameButton(context);
        acceptButton.setBackgroundResource(R.drawable.solid_shape);
        acceptButton.setText(R.string.offer_accept);
        // The string resource id doubles as the view id, so onClick can tell the two buttons
        // apart. The two buttons' layout parameters differ only in their first value.
        acceptButton.setId(R.string.offer_accept);
        acceptButton.setTextColor(textColor);
        acceptButton.setTypeface(PrefApplication.getRegularFont());
        acceptButton.setOnClickListener(this);
        final AbstractGameLayout.LayoutParams acceptButtonParams =
                new AbstractGameLayout.LayoutParams(7, 76, 137, 46).setTextSize(25f);
        addView(acceptButton, acceptButtonParams);
        GameButton declineButton = new GameButton(context);
        declineButton.setBackgroundResource(R.drawable.solid_shape);
        declineButton.setText(R.string.offer_decline);
        declineButton.setId(R.string.offer_decline);
        declineButton.setTextColor(textColor);
        declineButton.setTypeface(PrefApplication.getRegularFont());
        declineButton.setOnClickListener(this);
        final AbstractGameLayout.LayoutParams declineButtonParams =
                new AbstractGameLayout.LayoutParams(151, 76, 137, 46).setTextSize(25f);
        addView(declineButton, declineButtonParams);
    }

    public void setMessage(String message) {
        // Identical text is not set again. A null message is still stored and applied whenever it
        // differs from the current one.
        if (mMessage == null || !mMessage.equals(message)) {
            mMessage = message;
            mTextView.setText(message);
        }
    }

    public PlayerType getPlayerType() {
        return mPlayerType;
    }

    public void setPlayerType(PlayerType playerType) {
        // Only LEFT and RIGHT change the background; other types keep the previous one. Changing
        // from a non-null type to null throws NullPointerException in the switch.
        if (mPlayerType != playerType) {
            mPlayerType = playerType;
            switch (mPlayerType) {
                case LEFT:
                    setBackgroundResource(R.drawable.computer_offer_background_left);
                    break;
                case RIGHT:
                    setBackgroundResource(R.drawable.computer_offer_background_right);
                    break;
            }
        }
    }

    /**
     * Hides the panel first, cancels pending delayed events, and then reports acceptance with
     * COMPUTER_OFFER_ACCEPT as the event argument.
     */
    public void acceptOffer() {
        MessageUtils.broadcast(ServiceEvent.LOCAL_HIDE_COMPUTER_OFFER);
        MessageUtils.broadcast(ServiceEvent.LOCAL_CANCEL_DELAYED_EVENTS);
        MessageUtils.broadcast(ServiceEvent.LOCAL_COMPUTER_OFFER, EventConsts.COMPUTER_OFFER_ACCEPT);
    }

    /**
     * Unlike acceptOffer, declining does not broadcast LOCAL_CANCEL_DELAYED_EVENTS.
     */
    public void declineOffer() {
        MessageUtils.broadcast(ServiceEvent.LOCAL_HIDE_COMPUTER_OFFER);
        MessageUtils.broadcast(ServiceEvent.LOCAL_COMPUTER_OFFER, EventConsts.COMPUTER_OFFER_DECLINE);
    }

    @Override
    public void onClick(View v) {
        // Ids that match neither button are ignored.
        switch (v.getId()) {
            case R.string.offer_accept:
                acceptOffer();
                break;
            case R.string.offer_decline:
                declineOffer();
                break;
        }
    }
}
