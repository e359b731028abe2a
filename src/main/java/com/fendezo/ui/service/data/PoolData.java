/*
 * Serializable summary of a pool. It holds the game style and size, and one ScoreData snapshot per
 * player indexed by PlayerType ordinal, from which each player's win, lose or draw status is
 * derived.
 */
package com.fendezo.ui.service.data;

import com.fendezo.core.game.Conventions;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.Scores;
import com.fendezo.ui.service.messages.EventConsts;

import java.io.Serializable;

public class PoolData implements Serializable
{
	private static final long serialVersionUID = -1936899698015196827L;

	public final Conventions.GameStyle gameStyle;
	public final int gameSize;

	/**
	 * Slots stay null until setScore is called for that player.
	 */
	private final ScoreData[] mScores = new ScoreData[3];

	public PoolData(Conventions.GameStyle gameStyle, int gameSize)
	{
		this.gameStyle = gameStyle;
		this.gameSize = gameSize;
	}

	public ScoreData getScore(PlayerType playerType)
	{
		return mScores[playerType.ordinal()];
	}

	public void setScore(PlayerType playerType, Scores scores)
	{
		// Takes a snapshot of the Scores values at this moment.
		mScores[playerType.ordinal()] = new ScoreData(scores);
	}

	public int playerStatus(PlayerType playerType)
	{
		// Needs setScore first for this player. A total of 0 gives DRAW, a positive total gives
		// WINS and a negative one gives LOSES; for example, −12 gives LOSES.
		int total = getScore(playerType).total;
		return total == 0 ? EventConsts.PLAYER_DRAW : total > 0 ? EventConsts.PLAYER_WINS : EventConsts.PLAYER_LOSES;
	}
}
