/*
 * Adds a random pause after each computer turn so opponents' moves don't appear instantly.
 * turnStart decides whether the turn counts and records its start time; turnEnd measures the turn,
 * folds its length into a running average and sleeps for a random part of the time still left. The
 * two calls must come in that order for each turn, because they share the start time and the
 * processed flag.
 */
package com.fendezo.ui.service;

import com.fendezo.core.game.Game;
import com.fendezo.core.game.GameHelper;
import com.fendezo.core.game.PlayerStatus;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.Stage;
import com.fendezo.core.game.interfaces.GamePlayer;

import java.util.Random;

class TurnDelayHelper
{
	private static final boolean LOG = false;
	private static final String TAG = "TurnDelayHelper";

	private static final int MAX_SLEEP = 1500;
	private static final long DURATION_THRESHOLD = 1;

	private final Random mRandom = new Random();

	/**
	 * Starts at the 1 ms threshold, so the first timed turns pull the average up from almost zero.
	 */
	private long mAverageTurnTime = DURATION_THRESHOLD;

	private long mTurnStartTime;
	private boolean mIsTurnProcessed;

	boolean isTurnProcessed()
	{
		return mIsTurnProcessed;
	}

	/**
	 * A turn is delayed only during the PLAY stage at the MAKE_TURN step, and not when the trick
	 * number is 10. The current player must not be BOTTOM and must not be open. The BOTTOM player
	 * must not be a DUMMY.
	 */
	private boolean shouldProcessTurn(Game game)
	{
		Stage stage = game.getStage();
		if (stage != Stage.PLAY || game.getStep() != Stage.Step.MAKE_TURN)
			return false;
		if (game.getGameState().getCurrentTrickNumber() == 10)
			return false;
		GamePlayer player = game.getCurrentPlayer();
		if (player == null || player.getType() == PlayerType.BOTTOM)
			return false;
		if (GameHelper.isPlayerOpen(player))
			return false;
		if (GameHelper.getPlayerStatus(game.getPlayer(PlayerType.BOTTOM)) == PlayerStatus.DUMMY)
			return false;
		return true;
	}

	void turnStart(Game game)
	{
		// turnEnd reads this flag, so a turn rejected here is never timed and never delayed.
		mIsTurnProcessed = shouldProcessTurn(game);
		if (!mIsTurnProcessed)
			return;
		mTurnStartTime = System.currentTimeMillis();
	}

	void turnEnd()
	{
		if (!mIsTurnProcessed)
			return;

		long duration = System.currentTimeMillis() - mTurnStartTime;
		// Turns of 1 ms or less don't move the average. Example: average 1000 and duration 200
		// give a new average of (1000+200)/2 = 600.
		if (duration > DURATION_THRESHOLD)
			mAverageTurnTime = (mAverageTurnTime + duration) / 2;

		// Continuing the example, 600 − 200 = 400, so the pause is drawn from 0 to 399 ms. A turn
		// at least as long as the average gives no pause.
		long sleepTime = mAverageTurnTime - duration;
		if (sleepTime <= 0)
			return;

		// The cast is safe here because sleepTime is positive, and nextInt needs a positive bound.
		// The result is then capped at 1500 ms.
		int sleep = mRandom.nextInt((int) sleepTime);
		if (sleep > MAX_SLEEP)
			sleep = MAX_SLEEP;
		if (sleep > 0)
		{
			try
			{
				// An interrupt simply ends the pause early; the turn goes on.
				Thread.sleep(sleep);
			}
			catch (InterruptedException ignored)
			{
			}
		}
	}
}
