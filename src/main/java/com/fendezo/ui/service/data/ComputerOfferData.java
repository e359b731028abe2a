/*
 * Immutable message telling the UI to show or close a computer player's offer. The factory methods
 * are the public way to build one: cancel carries no player, and the show forms carry the player,
 * an offer type and an optional count.
 */
package com.fendezo.ui.service.data;

import com.fendezo.core.game.PlayerType;
import com.fendezo.ui.service.messages.EventConsts;

public class ComputerOfferData
{
	public final PlayerType playerType;
	public final int action;
	public final int type;
	public final int count;

	// cancel the last offer
	ComputerOfferData()
	{
		// For the cancel form, the action alone matters: the player is null and type and count are
		// 0.
		this.playerType = null;
		this.action = EventConsts.COMPUTER_OFFER_CLOSE;
		this.type = 0;
		this.count = 0;
	}

	// general offer
	ComputerOfferData(PlayerType playerType, int type)
	{
		this.playerType = playerType;
		this.action = EventConsts.COMPUTER_OFFER_SHOW;
		this.type = type;
		// For a general offer the count is left at 0, so a count of 0 can't be told apart from an
		// offer that has no count.
		this.count = 0;
	}

	// specific offer with a count
	ComputerOfferData(PlayerType playerType, int type, int count)
	{
		this.playerType = playerType;
		this.action = EventConsts.COMPUTER_OFFER_SHOW;
		this.type = type;
		this.count = count;
	}

	public static ComputerOfferData toCancelOffer()
	{
		return new ComputerOfferData();
	}

	public static ComputerOfferData forGeneralOffer(PlayerType playerType, int type)
	{
		return new ComputerOfferData(playerType, type);
	}

	public static ComputerOfferData forSpecificOffer(PlayerType playerType, int type, int count)
	{
		return new ComputerOfferData(playerType, type, count);
	}
}
