/*
 * A CardView variant whose three constructors all end in the three-argument one. Shorter forms
 * pass null attributes and defStyle 0, and the arrangement is handed to
 * OneLineCardLayout.getInstance().
 */
package com.fendezo.ui.game.views.cards;

import android.content.Context;
import android.util.AttributeSet;

import com.elterel.view.card.OneLineCardLayout;

/**
 * Displays player's cards in a single line
 */
public class OneLineCardsView extends CardView {

    public OneLineCardsView(Context context) {
        this(context, null, 0);
    }

    public OneLineCardsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OneLineCardsView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle, OneLineCardLayout.getInstance());
    }

}
