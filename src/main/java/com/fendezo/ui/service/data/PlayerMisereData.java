/*
 * Names a player and holds two card sets, the player's cards and the filter cards, for the misère
 * view.
 */
package com.fendezo.ui.service.data;

import com.fendezo.core.cards.CardSet;
import com.fendezo.core.game.PlayerType;

public class PlayerMisereData
{
	public final PlayerType playerType;
	public final CardSet playerCards;
	public final CardSet filterCards;

	public PlayerMisereData(PlayerType playerType)
	{
		this.playerType = playerType;
		// Both are fresh sets created here. Callers fill them through the final references.
		this.playerCards = new CardSet();
		this.filterCards = new CardSet();
	}
}
