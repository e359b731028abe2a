/*
 * Serializable snapshot of a player's scores. It holds four history strings and the pool, whist
 * delta and total values.
 */
package com.fendezo.ui.service.data;

import com.fendezo.core.game.Scores;

import java.io.Serializable;

public class ScoreData implements Serializable
{
	private static final long serialVersionUID = 6230469111187379668L;

	public final String poolHistory;
	public final String mountainHistory;
	public final String whistLeftHistory;
	public final String whistRightHistory;
	public final int pool;
	public final int whistDelta;
	public final int total;

	/**
	 * Each value is read from Scores once, here. Later changes to Scores are not reflected in this
	 * object.
	 */
	public ScoreData(Scores scores)
	{
		poolHistory = scores.poolHistory();
		mountainHistory = scores.mountainHistory();
		whistLeftHistory = scores.whistLeftHistory();
		whistRightHistory = scores.whistRightHistory();
		pool = scores.pool();
		total = scores.total();
		whistDelta = scores.whistDelta();
	}
}
