/*
 * Immutable progress value, either for a given player or, when playerType is null, not tied to any
 * player.
 */
package com.fendezo.ui.service.data;

import com.fendezo.core.game.PlayerType;

public class ProgressData
{
	public final PlayerType playerType;
	public final int progress;

	public ProgressData(PlayerType playerType, int progress)
	{
		this.playerType = playerType;
		this.progress = progress;
	}

	public ProgressData(int progress)
	{
		this.playerType = null;
		this.progress = progress;
	}
}
