/*
 * A CardView variant whose three constructors all end in the three-argument one. Shorter forms
 * pass null attributes and defStyle 0, and the arrangement is handed to
 * VerticalCardLayout.getInstance().
 */
package com.fendezo.ui.game.views.cards;

import android.content.Context;
import android.util.AttributeSet;

import com.elterel.view.card.VerticalCardLayout;

/**
 * Displays player's cards vertically
 */
public class VerticalCardsView extends CardView {

    public VerticalCardsView(Context context) {
        this(context, null, 0);
    }

    public VerticalCardsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalCardsView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle, VerticalCardLayout.getInstance());
    }

}
