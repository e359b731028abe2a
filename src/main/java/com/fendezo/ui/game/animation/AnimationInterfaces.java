/*
 * Defines the ends of a card animation: a target supplies a default location, a card's view and
 * openness, and a source also adds its player type.
 */
package com.fendezo.ui.game.animation;

import android.view.View;

import com.fendezo.core.cards.Card;
import com.fendezo.core.game.Player;

public class AnimationInterfaces {

	public static interface AnimationSourceProvider extends AnimationTargetProvider {

		public Player.Type getPlayerType();

	}

	public static interface AnimationTargetProvider {

		public boolean isOpen();

		public void getDefaultAnimationLocation(int[] dest);

		public View getCardView(Card card);

	}
}
