/*
 * Chooses one card for the owning player by taking a snapshot of the deal at construction and, on
 * each calculate call, handing it to one of several play fragment classes picked by contract, seat
 * role and blind mode. The constructor copies all card sets into its own CardSet fields with
 * replace and collects the completed tricks; calculate stores the current trick and absent cards
 * in fields that the fragment helper methods then read, so the helpers must only run after
 * calculate has set them.
 */
package com.fendezo.core.library;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Trick;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.game.Conventions;
import com.fendezo.core.game.GameHelper;
import com.fendezo.core.game.PlayerStatus;
import com.fendezo.core.game.interfaces.GameContext;
import com.fendezo.core.game.interfaces.GamePlayer;
import com.fendezo.core.game.interfaces.GameState;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Distributor {
	private final GamePlayer mPlayerOwner;
	private final Set<PlayerOption> mPlayerOptionSet;
	private final PlayerSpeed mPlayerSpeed;
	private final Conventions mConventions;
	private final CardSet mMyCards = new CardSet();
	private final CardSet mLeftCards = new CardSet();
	private final CardSet mRightCards = new CardSet();
	private final CardSet mWidow = new CardSet();
	private final CardSet mDiscard = new CardSet();
	/**
	 * Holds the right-hand cards when mPlr is 1, otherwise the left-hand cards.
	 */
	private final CardSet seatCards = new CardSet();
	/**
	 * KnownDiscard and FactPlr stay empty unless the discard is known.
	 */
	private final CardSet KnownDiscard = new CardSet();
	private final CardSet FactPlr = new CardSet();
	private final Bid mContract;
	private final boolean mBlind;
	private final int mPlr;
	private final List<Trick> previousTricks;
	/**
	 * Assigned on each calculate call, not in the constructor.
	 */
	private Trick currentTrick;
	private CardSet AbsentCards;
	
	public Distributor(GamePlayer playerOwner, Set<PlayerOption> playerOptionSet, PlayerSpeed playerSpeed,
                       CardSet myCards, CardSet leftCards, CardSet rightCards, boolean blind, int plr, boolean discardKnown) {
		mPlayerOwner = playerOwner;
		mPlayerOptionSet = playerOptionSet;
		mPlayerSpeed = playerSpeed;
		GameContext context = playerOwner.getGameContext();
		GameState gameState = context.getGameState();
		mConventions = context.getConventions();
		mMyCards.replace(myCards);
		mLeftCards.replace(leftCards);
		mRightCards.replace(rightCards);
		mWidow.replace(gameState.getDeal().widow);
		mDiscard.replace(gameState.getDiscard());
		mContract = gameState.getContract();
		mBlind = blind;
		mPlr = plr;
		if (mPlr == 1)
			seatCards.replace(mRightCards);
		else
			seatCards.replace(mLeftCards);
		if (discardKnown) {
			KnownDiscard.replace(mDiscard);
			FactPlr.replace(seatCards, mDiscard);
		}

		// Collects tricks 1 through current-1; e.g. during trick 4 the list holds tricks 1, 2 and
		// 3, and it is empty on the first trick.
		int trickNumber = gameState.getCurrentTrickNumber() - 1;
		previousTricks = new ArrayList<>(trickNumber);
		for (int i = 1; i <= trickNumber; ++i)
			previousTricks.add(gameState.getTrickByNumber(i));
	}
	
	/**
	 * The only path that uses AbsentCards.
	 */
	private Card Raspasovka() {
		FragmentPlayPass fragment = new FragmentPlayPass(mPlayerOwner, mPlayerOptionSet, mPlayerSpeed, previousTricks);
		fragment.initiate(mMyCards, mConventions.faceUpWidow);
		return fragment.calculate(currentTrick, AbsentCards);
	}
	
	private Card PlayBlind() {
		// True only when none of the three seats has PASS status.
		boolean partnerSkip = (GameHelper.getPlayerStatus(mPlayerOwner) != PlayerStatus.PASS &&
			GameHelper.getPlayerStatus(GameHelper.getLeft(mPlayerOwner)) != PlayerStatus.PASS &&
			GameHelper.getPlayerStatus(GameHelper.getRight(mPlayerOwner)) != PlayerStatus.PASS);
		FragmentPlayBlind fragment = new FragmentPlayBlind(mPlayerOwner, mPlayerOptionSet, mPlayerSpeed, previousTricks);
		fragment.Initiate(mMyCards, mWidow, mDiscard, mContract, mPlr, 
						  GameHelper.getPlayerStatus(mPlayerOwner) == PlayerStatus.PASS, 
						  partnerSkip, FactPlr);
		return fragment.calculate(currentTrick);
	}
	
	private Card OpenWhist() {
		FragmentPlayWhistOpen fragment = new FragmentPlayWhistOpen(mPlayerOwner, mPlayerOptionSet, mPlayerSpeed, previousTricks);
		fragment.initiate(mMyCards, seatCards, mContract, mPlr, KnownDiscard);
		return fragment.calculate(currentTrick);
	}
	
	private Card MisereWhist() {
		FragmentPlayMisereWhistOpen fragment =
				new FragmentPlayMisereWhistOpen(mPlayerOwner, mPlayerOptionSet, mPlayerSpeed, previousTricks);
		fragment.Initiate(mMyCards, seatCards, mPlr, KnownDiscard);
		return fragment.calculate(currentTrick);
	}
	
	private Card OpenPlayer() {
		FragmentPlayOpenPlayer fragment = new FragmentPlayOpenPlayer(mPlayerOwner, mPlayerOptionSet, mPlayerSpeed, previousTricks);
		fragment.Initiate(mMyCards, mLeftCards, mRightCards, mContract);
		return fragment.calculate(currentTrick);
	}
	
	public Card calculate(Trick currentTrick, CardSet AbsentCards) {
		this.currentTrick = currentTrick;
		this.AbsentCards = AbsentCards;
		// A pass deal ignores seat role and blind mode.
		if (mContract == Bid.BID_PASS)
			return Raspasovka();
		// Misere is never played blind: seat 0 plays open-player logic, others the misere whist
		// logic.
		if (mContract == Bid.BID_MISERE)
			return (mPlr == 0) ? OpenPlayer() : MisereWhist();
		// Play is blind when requested, or on the very first lead by seat 0 under the
		// firstTurnDown convention.
		boolean blind = mBlind || (previousTricks.size() == 0 && mPlr == 0
				&& currentTrick.turn1() == Card.NONE && mConventions.firstTurnDown);
		return blind ? PlayBlind() : ((mPlr == 0) ? OpenPlayer() : OpenWhist());
	}
}
