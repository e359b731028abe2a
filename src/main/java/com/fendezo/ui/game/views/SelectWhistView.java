/*
 * Shows a button for each Whist choice, lets a SELECT_WHIST event decide which buttons are
 * visible, and turns a click into a LOCAL_MAKE_TURN broadcast. The player type and turn code come
 * from the most recent SELECT_WHIST event and are sent back together with the choice read from the
 * clicked button's tag.
 */
package com.fendezo.ui.game.views;

import android.content.Context;
import android.view.View;

import com.elterel.layout.AbstractGameLayout;
import com.elterel.view.GameButton;
import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.core.base.Whist;
import com.fendezo.core.game.PlayerType;
import com.fendezo.ui.common.assets.ResourceConstants;
import com.fendezo.ui.game.interfaces.ControllerClient;
import com.fendezo.ui.game.interfaces.ControllerState;
import com.fendezo.ui.service.data.PlayerTurnData;
import com.fendezo.ui.service.data.PlayerTurnParams;
import com.fendezo.ui.service.messages.MessageUtils;
import com.fendezo.ui.service.messages.ServiceEvent;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public class SelectWhistView extends AbstractGameLayout implements ControllerClient, View.OnClickListener {

    private PlayerType mPlayerType;
    /**
     * Both stay null and 0 until the first SELECT_WHIST event, and a click before then sends those
     * values.
     */
    private long mTurnCode;

    private final Map<Whist, GameButton> mWhistButtons;

    public SelectWhistView(Context context) {
        super(context);
        mBasicWidth = 400;
        mBasicHeight = 394;
        // Keyed by Whist, so dispatchAction can walk every choice together with its button.
        mWhistButtons = new EnumMap<Whist, GameButton>(Whist.class);

        // WHIST and LIGHT share y 115 and the other three share y 235 in basic units, all at full
        // basic width and height 80; dispatchAction sets which of them are visible.
        addButton(context, 0, 115, R.string.whist, Whist.WHIST);
        addButton(context, 0, 115, R.string.whist_up, Whist.LIGHT);
        addButton(context, 0, 235, R.string.whist_half, Whist.HALF);
        addButton(context, 0, 235, R.string.pass, Whist.PASS);
        addButton(context, 0, 235, R.string.whist_down, Whist.DARK);
    }

    private void addButton(Context context, int x, int y, int text, Whist whist) {
        GameButton button = new GameButton(context);
        button.setTypeface(PrefApplication.getSemiboldFont());
        button.setTextColor(ResourceConstants.Color.GAME_SELECT_WHIST);
        if (text != 0) {
            button.setText(text);
        }
        // The tag is what onClick reads to know which Whist the button stands for.
        button.setTag(whist);
        button.setBackgroundResource(R.drawable.standard_button);
        button.setOnClickListener(this);

        // Position and size are given in basic units and scaled proportionally by the layout.
        addView(button, new AbstractGameLayout.LayoutParams(x, y, (int) mBasicWidth, 80).setTextSize(ResourceConstants.TextSize.GAME_SELECT_WHIST).scaleProportional());
        mWhistButtons.put(whist, button);
    }

    @Override
    public void onClick(View v) {
        PlayerTurnData turnData = new PlayerTurnData(mPlayerType, mTurnCode);
        turnData.setWhist((Whist) v.getTag());
        MessageUtils.broadcast(ServiceEvent.LOCAL_MAKE_TURN, turnData);
    }

    @Override
    public void dispatchAction(ServiceEvent<?> event, Object data) {
        switch (event.type) {
            case SELECT_WHIST:
                PlayerTurnParams whistParams = ServiceEvent.SELECT_WHIST.getValue(data);
                mPlayerType = whistParams.playerType;
                mTurnCode = whistParams.turnCode;
                // Buttons for choices absent from the valid collection become GONE rather than
                // INVISIBLE.
                Collection<Whist> validWhists = whistParams.getValidWhists();
                for (Map.Entry<Whist, GameButton> entry : mWhistButtons.entrySet()) {
                    Whist whist = entry.getKey();
                    GameButton button = entry.getValue();
                    if (validWhists.contains(whist)) {
                        button.setVisibility(View.VISIBLE);
                    } else {
                        button.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getControllerState() {
        // Reports AUTO_HIDE whatever the current turn state.
        return ControllerState.AUTO_HIDE;
    }
}
