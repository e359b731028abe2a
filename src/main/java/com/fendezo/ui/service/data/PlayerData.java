/*
 * Immutable pairing of a player's level with that player's own metadata.
 */
package com.fendezo.ui.service.data;

import com.fendezo.core.game.PlayerLevel;

public class PlayerData
{
	public final PlayerLevel level;
	public final Metadata metadata;

	/**
	 * Metadata is copied, so later changes to the caller's object don't reach it. Null stays null.
	 */
	public PlayerData(PlayerLevel level, Metadata metadata)
	{
		this.level = level;
		if (metadata != null)
			this.metadata = new Metadata(metadata);
		else
			this.metadata = null;
	}
}
