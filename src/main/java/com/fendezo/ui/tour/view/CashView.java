/*
 * Text view that shows the player's coin balance over a tournament_cash background, with padding
 * that scales with the text size. addTo places it horizontally centred in a game layout at a given
 * top, and update re-reads the count from PrefSettings.
 */
package com.fendezo.ui.tour.view;

import android.content.Context;

import com.elterel.layout.AbstractGameLayout;
import com.elterel.view.CenteredTextView;
import com.fendezo.R;
import com.fendezo.ui.common.PrefApplication;
import com.fendezo.ui.common.settings.PrefSettings;

public class CashView extends CenteredTextView {
    
    private static final int PADDING_LEFT = 108;
    private static final int PADDING_RIGHT = 22;
    private static final int PADDING_TOP = 0;
    private static final int PADDING_BOTTOM = 0;

    public CashView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.tournament_cash);
        setTypeface(PrefApplication.getRegularFont());
        setTextColor(0xffffd964);
    }
    
    public void addTo(final AbstractGameLayout layout, int top) {
        layout.addView(this, AbstractGameLayout.alignCenterHorizontal(top, 443, 110)
                  .setTextSize(45).scaleProportional());
    }
    
    public void update() {
        setText(getContext().getResources().getString(
                R.string.cash_title_formatted,
                PrefSettings.getCoinsCount()));
        // invalidate asks for a redraw so the new count appears.
        invalidate();
    }
    
    @Override
    public void setTextSize(float size) {
        // Padding scales with the text size relative to the base size of 45
        float k = size / 45;
        // For example, at size 90, k is 2, so the padding becomes 216 on the left and 44 on the
        // right, while top and bottom stay 0.
        setPadding(Math.round(PADDING_LEFT * k), Math.round(PADDING_TOP * k), Math.round(PADDING_RIGHT * k), Math.round(PADDING_BOTTOM * k));
        super.setTextSize(size);
    }
}
