/*
 * Holds the game-wide metadata plus one PlayerData per player slot, stored and read by PlayerType
 * ordinal.
 */
package com.fendezo.ui.service.data;

import com.fendezo.core.game.PlayerType;

public class InitGameData
{
	public final Metadata metadata;

	/**
	 * Three slots that stay null until setPlayerData fills them.
	 */
	private final PlayerData[] mPlayerData = new PlayerData[3];

	public InitGameData(Metadata metadata)
	{
		this.metadata = metadata;
	}

	public PlayerData getPlayerData(PlayerType playerType)
	{
		return mPlayerData[playerType.ordinal()];
	}

	public void setPlayerData(PlayerType playerType, PlayerData data)
	{
		mPlayerData[playerType.ordinal()] = data;
	}
}
