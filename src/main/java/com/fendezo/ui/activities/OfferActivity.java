package com.fendezo.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elterel.activity.AbstractDialogActivity;
import com.elterel.activity.DialogParams;
import com.elterel.application.AbstractApplication;
import com.elterel.layout.AbstractGameLayout.LayoutParams;
import com.elterel.util.ActivityStartIntentWrapper;
import com.elterel.view.GameButton;
import com.fendezo.R;
import com.fendezo.ui.integration.CoreWrapper;
import com.fendezo.ui.service.data.OfferData;
import com.fendezo.ui.service.messages.MessageUtils;
import com.fendezo.ui.service.messages.ServiceEvent;

/**
 * The user's offer: shows the contract and trick counts, and one button per trick count 0..10 that
 * can be offered. A choice is sent to the game as LOCAL_USER_OFFER; closing sends nothing.
 */
public class OfferActivity extends AbstractDialogActivity implements View.OnClickListener {
    private static final int COLUMNS = 4;
    private static final int BUTTON_WIDTH = 150;

    public static final class StartParams extends ActivityStartIntentWrapper {
        private static final String KEY_DATA = "OfferActivity.StartParams.DATA";

        public StartParams(Activity parent) {
            super(parent, OfferActivity.class);
        }

        public StartParams(Intent intent) {
            super(intent);
        }

        public OfferData getData() {
            return (OfferData) mIntent.getSerializableExtra(KEY_DATA);
        }

        public StartParams setData(OfferData data) {
            mIntent.putExtra(KEY_DATA, data);
            return this;
        }
    }

    /**
     * The text under the header, then the buttons in rows of COLUMNS.
     */
    @Override
    protected void onInitDialog() {
        final OfferData data = new StartParams(getIntent()).getData();
        final DialogParams params = getDialogParams();
        addDecorativeHeader(R.string.offer);
        addText(0, params.contentTop).setText(getString(R.string.offer_state,
                CoreWrapper.getBidCaption(data.getContract()), data.getDeclarerTrickCount(),
                data.getPlayerTrickCount(), data.getTurnCount()));
        final int gap = (params.contentWidth - COLUMNS * BUTTON_WIDTH) / (COLUMNS + 1);
        final int top = params.contentTop + params.textHeight + gap;
        int i = 0;
        for (int m = 0; m <= 10; m++) {
            if (data.isMotionPossible(m)) {
                final GameButton button = new GameButton(this);
                button.setBackgroundResource(params.buttonBackgroundRes);
                button.setText(String.valueOf(m));
                button.setTag(m);
                button.setOnClickListener(this);
                button.setTextColor(params.buttonFontColor);
                button.setTypeface(AbstractApplication.getRegularFont());
                addView(button, new LayoutParams(params.contentLeft + gap + (i % COLUMNS) * (BUTTON_WIDTH + gap),
                        top + (i / COLUMNS) * (params.buttonHeight + gap), BUTTON_WIDTH, params.buttonHeight)
                        .setTextSize(params.fontSize));
                i++;
            }
        }
    }

    @Override
    public void onClick(View view) {
        MessageUtils.broadcast(ServiceEvent.LOCAL_USER_OFFER, (Integer) view.getTag());
        finish();
    }
}
