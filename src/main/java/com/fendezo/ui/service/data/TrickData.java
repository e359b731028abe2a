package com.fendezo.ui.service.data;

import com.fendezo.core.cards.Card;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.utils.ArrayUtils;

import java.io.Serializable;

/**
 * Data to pass with the SHOW_TRICK event.
 */
public class TrickData implements Serializable {

	private static final long serialVersionUID = -7019599258908454360L;

	// slot 0 is used when no player is given, the rest are indexed by player ordinal + 1
	private final Card[] mTrick = new Card[4];

	/**
	 * Every slot starts as Card.NONE, so an unset player reads as NONE rather than null.
	 */
	public TrickData() {
		ArrayUtils.fill(mTrick, Card.NONE);
	}

	/** true if the round can be skipped */
	public boolean canSkipRound;

	/**
	 * Four slots allow at most three player types; a higher ordinal throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Card getTrick(PlayerType playerType) {
		if (playerType != null)
			return mTrick[1 + playerType.ordinal()];
		else
			return mTrick[0];
	}

	public void setTrick(PlayerType playerType, Card card) {
		if (playerType != null)
			mTrick[1 + playerType.ordinal()] = card;
		else
			mTrick[0] = card;
	}
}
