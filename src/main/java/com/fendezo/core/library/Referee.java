/*
 * Decides which bids, contracts, discards, whist answers and card plays are legal for the current
 * player. It reads the game context, plus the state and conventions taken from it at construction.
 * validBids runs every entry of Bid.BIDS through validBid, which in turn narrows the set from
 * validContracts. validContract and validWhist only test membership in validContracts and
 * validWhists. Whist answers come from WhistTab, chosen by the two defenders' earlier answers and
 * by whether the contract is low.
 */
package com.fendezo.core.library;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.game.Conventions;
import com.fendezo.core.game.GameHelper;
import com.fendezo.core.game.Stage;
import com.fendezo.core.game.interfaces.GameContext;
import com.fendezo.core.game.interfaces.GamePlayer;
import com.fendezo.core.game.interfaces.GameReferee;
import com.fendezo.core.game.interfaces.GameState;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;

public class Referee implements GameReferee {

	/**
	 * State and conventions are fetched from the context once, in the constructor; the current
	 * player and the stage are read from the context again on every call.
	 */
	private final GameContext mGameContext;
	private final GameState mGameState;
	private final Conventions mConventions;
	
	public Referee(GameContext gameContext) {
		mGameContext = gameContext;
		mGameState = gameContext.getGameState();
		mConventions = gameContext.getConventions();
	}
	
	@Override
	public boolean validBid(Bid bid) {
		boolean result = true;
		GamePlayer currentPlayer = mGameContext.getCurrentPlayer();
		Bid contract = mGameState.getContract();
		// A pass is refused only to the player who is the declarer and has already made a bid;
		// everyone else may always pass.
		if (bid == Bid.BID_PASS) {
			if (mGameState.getDeclarer() == currentPlayer && 
					currentPlayer.getState().getLastBid() != Bid.BID_NONE)
				result = false;
		} else {
			// A player whose last bid was a pass may not bid again.
			result = (currentPlayer.getState().getLastBid() != Bid.BID_PASS);
			if (result) {
				Collection<Bid> validContracts = validContracts();
				// The bid must be offered by validContracts and must rank no lower than the
				// current contract.
				result = validContracts.contains(bid) && bid.index >= contract.index;
				// hand2 is the getHand1Player player unless that player last passed, in which case
				// it is the getHand2Player player.
				GamePlayer hand2 = GameHelper.getHand1Player(mGameState).getState().getLastBid() == Bid.BID_PASS ?
						GameHelper.getHand2Player(mGameState) : GameHelper.getHand1Player(mGameState);
				boolean otherPlayer = currentPlayer != hand2;
				// Only hand2 may repeat the current contract, and never as a misère; every other
				// player must go strictly higher.
				result = result && (bid != contract || !otherPlayer && !bid.isMisere());
				if (result && bid.trickCount > 0) {
					// Without a jump allowance, the loop keeps only the first valid contract above
					// the current one and drops everything ranked after it. A no-trump step also
					// admits the spades bid one level up, so a first step of 6 no-trump leaves 6
					// no-trump and 7 spades.
					if (!LibraryHelper.isJumpAllowed(currentPlayer)) {
						if (otherPlayer)
							validContracts.remove(contract);
						for (Bid extBid : EnumSet.range(contract.next(), Bid.LAST)) {
							if (validContracts.contains(extBid)) {
								validContracts.removeAll(EnumSet.range(extBid.next(), Bid.LAST));
								switch (extBid) {
								case BID_6_NO_TRUMP :
									validContracts.add(Bid.BID_7_SPADES);
									break;
								case BID_7_NO_TRUMP :
									validContracts.add(Bid.BID_8_SPADES);
									break;
								case BID_8_NO_TRUMP :
									validContracts.add(Bid.BID_9_SPADES);
									break;
								case BID_9_NO_TRUMP :
									validContracts.add(Bid.BID_10_SPADES);
									break;
								}
							}
						}
						result = validContracts.contains(bid);							
					}
				}
			}
		}
		return result;
	}

	@Override
	public Collection<Bid> validBids() {
		Collection<Bid> result = EnumSet.noneOf(Bid.class);
		for (Bid bid : Bid.BIDS) {
			if (validBid(bid))
				result.add(bid);
		}
		return result;
	}
	
	@Override
	public boolean validContract(Bid contract) {
		return validContracts().contains(contract);
	}

	@Override
	public Collection<Bid> validContracts() {
		// Starts from all ordinary contracts plus misère and removes what the player's last bid,
		// the round number and the conventions forbid.
		Collection<Bid> result = EnumSet.copyOf(Bid.ORDINARY);
		result.add(Bid.BID_MISERE);
		GamePlayer currentPlayer = mGameContext.getCurrentPlayer();
		Bid lastBid = currentPlayer.getState().getLastBid();
		switch (lastBid) {
		case BID_PASS:
			result.clear();
			return result;
		case BID_MISERE:
		case BID_MISERE_NW:
			result.retainAll(Bid.MISERES);
			break;
		default:
			// Later rounds tighten the lowest levels according to raspasExit. Under SPECIAL the
			// limit cycles with the round, so round 4 (4 % 3 = 1) drops level 6, round 5 drops
			// levels 6 and 7, and round 6 drops neither.
			switch (mGameState.getDeal().roundNumber) {
			case 0 :
				break;
			case 1 :
				if (mConventions.raspasExit != Conventions.RaspasExit.NORMAL)
					result.removeAll(Bid.LEVEL_6);
				break;
			default :
				switch (mConventions.raspasExit) {
				case NORMAL :
					break;
				case HARD :
					result.removeAll(Bid.LEVEL_6);
					break;
				default : 
					result.removeAll(Bid.LEVEL_6);
					result.removeAll(Bid.LEVEL_7);
					break;
				case SPECIAL :
					switch (mGameState.getDeal().roundNumber % 3) {
					case 1 :
						result.removeAll(Bid.LEVEL_6);
						break;
					case 2 : 
						result.removeAll(Bid.LEVEL_6);
						result.removeAll(Bid.LEVEL_7);
						break;
					}
					break;
				}
				break; 
			}
			// Misère is open only to a player who has not bid yet.
			if (lastBid != Bid.BID_NONE)
				result.removeAll(Bid.MISERES);
			Bid contract = mGameState.getContract();
			// The back-discard check below looks at the current contract here
			lastBid = contract;
			// Levels below the current contract are removed, while the contract itself stays in
			// the set.
			if (contract.index > Bid.BID_6_SPADES.index)
				result.removeAll(EnumSet.range(Bid.BID_6_SPADES, contract.prev()));
			if (mGameContext.getStage() == Stage.CONTRACT && mConventions.abandon3Allowed)
				result.add(Bid.BID_WITHOUT_3);
		}
		// In the contract stage, back discard is added unless the checked bid is a pass; on the
		// misère branch that bid is still the player's last bid.
		if (mGameContext.getStage() == Stage.CONTRACT && lastBid != Bid.BID_PASS)
			result.add(Bid.BID_BACK_DISCARD);
		return result;
	}

	@Override
	public boolean validDiscard(CardSet discards) {
		// The discard must be exactly two cards, and both must lie in the player's current cards
		// plus the widow; an overlap of two proves it.
		if (discards == null || discards.count() != 2)
			return false;
		GamePlayer player = mGameContext.getCurrentPlayer();
		CardSet cardSet = CardSet.common(
				GameHelper.getCurrentCards(player).add(mGameState.getDeal().widow), discards);
		return cardSet.count() == 2;
	}

	@Override
	public boolean validWhist(Whist whist) {
		return validWhists().contains(whist);
	}

	@Override
	public Collection<Whist> validWhists() {
		Collection<Whist> result = EnumSet.noneOf(Whist.class);
		// Outside the whist stage the set stays empty.
		if (mGameContext.getStage() == Stage.WHIST) {
			GamePlayer declarer = mGameState.getDeclarer();
			GamePlayer left = GameHelper.getLeft(declarer);
			int i = left.getState().getLastWhist().word;
			int j = GameHelper.getPartner(left).getState().getLastWhist().word;
			if (i >= 0 && j >= 0) {
				// The table row comes from the two answers; a left answer of 0 gives row 0,
				// otherwise i = 1, j = 0 gives row 1 and i = 2, j = 1 gives row 6. The column is 1
				// for a contract that is not low.
				int l = (i > 0 ? i * 4 - 3 + j : 0);
				int k = !mGameState.getContract().isLow() ? 1 : 0;
				result.addAll(Arrays.asList(WhistTab[l][k]));
				// Row 3 allows nothing once the whist count reaches 3.
				if (l == 3 && mGameState.getWhistCount() == 3)
					result.clear();
				else if (l == 10) {
					if (mConventions.whistPassHalfAllowed && result.contains(Whist.HALF) &&
							mGameState.getWhistCount() == 2) {
						result.clear();
						result.add(Whist.HALF);
						result.add(Whist.WHIST);
					} else
						result.remove(Whist.HALF);
				}				
			} else
				result.clear();
		}
		return result;
	}

	@Override
	public boolean validTurn(Card card) {
		// A null card is never a legal play.
		return card != null && 
				GameHelper.getValidTurnCards(mGameContext.getCurrentPlayer()).contains(card);
	}

	// Allowed whist answers, indexed by the defenders' previous answers and by the contract level (low or high)
	static final Whist WhistTab[][][] = {
		{{Whist.PASS, Whist.WHIST}, {Whist.PASS, Whist.WHIST}},
		{{Whist.WHIST, Whist.HALF}, {Whist.PASS, Whist.WHIST}},
		{{}, {}},
		{{Whist.PASS, Whist.WHIST}, {}},
		{{Whist.DARK, Whist.LIGHT}, {Whist.DARK, Whist.LIGHT}},
		{{}, {}},
		{{}, {}},
		{{}, {}},
		{{Whist.DARK, Whist.LIGHT}, {Whist.DARK, Whist.LIGHT}},
		{{Whist.PASS, Whist.WHIST}, {Whist.PASS, Whist.WHIST}},
		{{Whist.HALF, Whist.DARK, Whist.LIGHT}, {Whist.DARK, Whist.LIGHT}},
		{{Whist.DARK, Whist.LIGHT}, {}},
		{{}, {}}
	};
}
