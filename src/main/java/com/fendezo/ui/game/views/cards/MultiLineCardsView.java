/*
 * A CardView variant whose three constructors all end in the three-argument one. Shorter forms
 * pass null attributes and defStyle 0, and the arrangement is handed to
 * MultiLineCardLayout.getInstance().
 */
package com.fendezo.ui.game.views.cards;

import android.content.Context;
import android.util.AttributeSet;

import com.elterel.view.card.MultiLineCardLayout;

/**
 * Displays player's cards in multiple lines
 */
public class MultiLineCardsView extends CardView {

    public MultiLineCardsView(Context context) {
        this(context, null, 0);
    }

    public MultiLineCardsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiLineCardsView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle, MultiLineCardLayout.getInstance());
    }

}
