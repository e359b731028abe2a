package com.fendezo.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;

import com.elterel.activity.AbstractDialogActivity;
import com.elterel.activity.DialogParams;
import com.elterel.application.AbstractApplication;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.layout.AbstractGameLayout.LayoutParams;
import com.elterel.util.ActivityStartIntentWrapper;
import com.elterel.view.GameButton;
import com.elterel.view.GameTextView;
import com.fendezo.R;
import com.fendezo.core.base.Bid;
import com.fendezo.ui.common.utils.CardStringBuilder;
import com.fendezo.ui.integration.CoreWrapper;
import com.fendezo.ui.service.data.OfferData;
import com.fendezo.ui.service.messages.MessageUtils;
import com.fendezo.ui.service.messages.ServiceEvent;

import java.util.ArrayList;
import java.util.List;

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
     * The text under the header, then the buttons in rows of COLUMNS at the bottom.
     */
    @Override
    protected void onInitDialog() {
        final OfferData data = new StartParams(getIntent()).getData();
        final DialogParams params = getDialogParams();
        final List<Integer> motions = new ArrayList<Integer>();
        for (int m = 0; m <= 10; m++) {
            if (data.isMotionPossible(m)) {
                motions.add(m);
            }
        }
        final int gap = (params.contentWidth - COLUMNS * BUTTON_WIDTH) / (COLUMNS + 1);
        final int top = params.contentBottom - (motions.size() + COLUMNS - 1) / COLUMNS * (params.buttonHeight + gap);
        addDecorativeHeader(R.string.offer);

        // The contract caption goes in with its suit image, which a format argument would lose.
        final Bid contract = data.getContract();
        final CharSequence caption = contract.trump.isValidSuit
                ? new CardStringBuilder(CoreWrapper.getBidCaption(contract)).append(contract.trump).build()
                : CoreWrapper.getBidCaption(contract);
        final String state = getString(R.string.offer_state, "\u0000", data.getDeclarerTrickCount(),
                data.getPlayerTrickCount(), data.getTurnCount());
        final int at = state.indexOf('\u0000');
        final GameTextView text = new GameTextView(this);
        text.setText(new SpannableStringBuilder(state).replace(at, at + 1, caption));
        text.setTextColor(params.textFontColor);
        text.setTypeface(AbstractApplication.getRegularFont());
        text.setGravity(Gravity.CENTER);
        addView(text, AbstractGameLayout.alignCenterHorizontal(params.contentTop, params.textWidth, top - params.contentTop)
                .setTextSize(params.fontSize));

        for (int i = 0; i < motions.size(); i++) {
            final GameButton button = new GameButton(this);
            button.setBackgroundResource(params.buttonBackgroundRes);
            button.setText(String.valueOf(motions.get(i)));
            button.setTag(motions.get(i));
            button.setOnClickListener(this);
            button.setTextColor(params.buttonFontColor);
            button.setTypeface(AbstractApplication.getRegularFont());
            addView(button, new LayoutParams(params.contentLeft + gap + (i % COLUMNS) * (BUTTON_WIDTH + gap),
                    top + (i / COLUMNS) * (params.buttonHeight + gap), BUTTON_WIDTH, params.buttonHeight)
                    .setTextSize(params.fontSize));
        }
    }

    @Override
    public void onClick(View view) {
        MessageUtils.broadcast(ServiceEvent.LOCAL_USER_OFFER, (Integer) view.getTag());
        finish();
    }
}
