/*
 * A single-line, centred label for a player. It shows the stored name or, in its place, a bid or
 * whist caption, and its colour depends on whether the player is current. mPlayerName keeps the
 * raw name so setBid can restore it when the bid is cleared.
 */
package com.fendezo.ui.game.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.elterel.layout.ScalableFontView;
import com.fendezo.PrefApplication;
import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Whist;
import com.fendezo.core.game.PlayerType;
import com.fendezo.ui.common.assets.ResourceConstants;
import com.fendezo.ui.common.interfaces.PlayerView;
import com.fendezo.ui.common.utils.CardStringBuilder;
import com.fendezo.ui.integration.CoreWrapper;

public class PlayerNameView extends TextView implements PlayerView, ScalableFontView {

    private PlayerType mPlayerType;
    private boolean mCurrent;
    private String mPlayerName; // raw player name

    public PlayerNameView(Context context) {
        this(context, null, 0);
    }

    public PlayerNameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerNameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
        setSingleLine();
        // In the layout editor the custom font and colour are skipped.
        if (!isInEditMode()) {
            setTypeface(PrefApplication.getSemiboldFont());
            updateTextAppearance();
        }
    }

    public PlayerType getPlayerType() {
        return mPlayerType;
    }

    public void setPlayerType(PlayerType playerType) {
        mPlayerType = playerType;
    }

    public void setPlayerName(String playerName) {
        mPlayerName = playerName;
        setText(playerName);
    }

    public void setCurrent(boolean current) {
        if (mCurrent != current) {
            mCurrent = current;
            updateTextAppearance();
        }
    }

    private void updateTextAppearance() {
        // mCurrent starts false, so the initial colour is GAME_TEXT.
        setTextColor(mCurrent ? ResourceConstants.Color.GAME_SELECTED_PLAYER : ResourceConstants.Color.GAME_TEXT);
    }

    public void setBid(Bid bid, int passStreak) {
        if (bid != Bid.BID_NONE) {
            CharSequence bidCaption = CoreWrapper.getBidCaption(bid);
            // Only the BOTTOM player sees the pass streak: a pass with a streak of 3 shows the
            // pass caption followed by a red " x 3".
            if (bid == Bid.BID_PASS && passStreak > 0 && mPlayerType == PlayerType.BOTTOM) {
                bidCaption = Html.fromHtml(String.format("%s <font color='red'> x %d</font>",
                        bidCaption, passStreak));
            }
            // When the bid names a valid trump suit, CardStringBuilder appends that suit to the
            // caption.
            setText(bid.trump.isValidSuit ? new CardStringBuilder(bidCaption)
                    .append(bid.trump).build() : bidCaption);
        } else {
            setText(mPlayerName);
        }
    }

    public void setWhist(Whist whist) {
        if (whist != Whist.NONE) {
            setText(CoreWrapper.getWhistCaption(whist));
        } else {
            // Whist.NONE clears the text rather than restoring the player name.
            setText("");
        }
    }

    /**
     * This does not update mPlayerName, so a later setBid(Bid.BID_NONE) shows the raw name again.
     */
    public void setRealPlayerName(String realPlayerName) {
        setText(realPlayerName);
    }

    /**
     * The size is always interpreted as pixels.
     */
    public void setTextSize(float size) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
