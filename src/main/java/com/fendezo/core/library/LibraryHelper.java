/*
 * Static helpers over a GameContext that choose the lowest acceptable bid and decide whether jump
 * bids are allowed. A further helper picks the player who leads the current trick.
 */
package com.fendezo.core.library;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Trick;
import com.fendezo.core.game.GameHelper;
import com.fendezo.core.game.interfaces.GameContext;
import com.fendezo.core.game.interfaces.GamePlayer;
import com.fendezo.core.game.interfaces.GameReferee;
import com.fendezo.core.game.interfaces.GameState;

final class LibraryHelper {
	private LibraryHelper() {
	}

	/**
	 * Walks bids upward starting from the current contract itself, skipping BID_PASS and anything
	 * below it. It returns the first bid the referee accepts for the BID or CONTRACT stage. Any
	 * other stage, or no accepted bid, gives BID_NONE.
	 */
	public static Bid getMinimalContract(GameContext context) {
		GameState gameState = context.getGameState();
		GameReferee referee = context.getReferee();
		
		for (Bid bid = gameState.getContract(); bid.index <= Bid.LAST.index; bid = bid.next()) {
			if (bid.index <= Bid.BID_PASS.index) continue;
			switch (context.getStage()) {
			case BID:
				if (referee.validBid(bid)) {
					return bid;
				}
				break;
			case CONTRACT:
				if (referee.validContract(bid)) {
					return bid;
				}
				break;
			default:
				break;
			}
		}
		
		return Bid.BID_NONE;
	}

	/**
	 * NO forbids jumps for everyone and NO_TO_COMPUTER only for computer players; any other
	 * setting allows them.
	 */
	public static boolean isJumpAllowed(GamePlayer player) {
		switch (player.getGameContext().getConventions().jumpBid) {
		case NO:
			return false;
		case NO_TO_COMPUTER:
			return !player.isComputer();
		default:
			return true;
		}
	}
	
	/**
	 * In a passed deal with a face-up widow, hand 1 leads every trick numbered 3 or below.
	 * Otherwise the winner of the previous trick leads, or hand 1 when there is no previous trick.
	 */
	public static GamePlayer getTurner(GameContext context) {
		GameState gameState = context.getGameState();
		Bid contract = gameState.getContract();
		int t = gameState.getCurrentTrickNumber();
		
		if (contract == Bid.BID_PASS) {
			if (t <= 3 && context.getConventions().faceUpWidow) {
				return GameHelper.getHand1Player(gameState);
			}
		}
		
		Trick trick = gameState.getTrickByNumber(t - 1);
		return trick != null ? context.getPlayer(trick.trickWinner(contract.trump)) : GameHelper.getHand1Player(gameState);
	}
}
