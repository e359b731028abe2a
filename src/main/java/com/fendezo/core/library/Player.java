/*
 * Abstract computer player that answers the game's requests for a bid, the final contract, a
 * discard, a whist decision and a card to play. Bidding and contract choices come from a cached
 * FragmentBid, whist choices from a cached FragmentWhist, and each card from a fresh Distributor.
 * The constructor registers the player as a listener, so beforeGame and stage notifications can
 * drop the cached fragments. After choosing a card, pickTurn calls motionOfMine, which offers a
 * trick count through the OfferManager once the rest of the deal looks settled; agreeToMotion
 * judges such offers from others using the predictor's count.
 */
package com.fendezo.core.library;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Trick;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.GameHelper;
import com.fendezo.core.game.PlayerStatus;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.Stage;
import com.fendezo.core.game.TrickAgreement;
import com.fendezo.core.game.interfaces.GameContext;
import com.fendezo.core.game.interfaces.GameListener;
import com.fendezo.core.game.interfaces.GamePlayer;
import com.fendezo.core.game.interfaces.GamePlayerState;
import com.fendezo.core.game.interfaces.GameReferee;
import com.fendezo.core.game.interfaces.GameState;
import com.fendezo.core.game.interfaces.OfferManager;
import com.fendezo.core.game.interfaces.WhistBluffHandler;
import com.fendezo.core.optional.RandomProducer;

import java.util.EnumSet;
import java.util.Set;

public abstract class Player implements GameListener, GamePlayer {
	/**
	 * Kept between calls within one stage and set to null by beforeGame and notification, so the
	 * next request builds a fresh fragment from the current state.
	 */
	private transient FragmentBid mBidFragment;
	private transient FragmentWhist mWhistFragment;
	
	protected final PlayerType mType;
	protected final PlayerSpeed mSpeed;
	
	protected final GameContext mGameContext;
	protected final GameState mGameState;
	protected final GameReferee mReferee;
	
	protected final Set<PlayerOption> mOptions;

	public Player(GameContext gameContext, PlayerType playerType, PlayerSpeed speed) {
		mType = playerType;
		mSpeed = speed;
		
		mGameContext = gameContext;
		mGameState = mGameContext.getGameState();
		mReferee = mGameContext.getReferee();
		
		// Slower grades turn on more options: HIGHEST and HIGH get none, NORMAL and LOW get
		// Reduction, and LOWEST gets Reduction, Ruff and CarefulJump; a null speed gets none.
		if (speed != null) {
		    switch (speed) {
                case HIGHEST:
                case HIGH:
                    mOptions = EnumSet.noneOf(PlayerOption.class);
                    break;
                case NORMAL:
                case LOW:
                    mOptions = EnumSet.of(PlayerOption.Reduction);
                    break;
                case LOWEST:
                	mOptions = EnumSet.of(PlayerOption.Reduction, PlayerOption.Ruff, PlayerOption.CarefulJump);
                    break;
                default:
                    mOptions = EnumSet.noneOf(PlayerOption.class);
                    break;
    		}
		} else {
		    mOptions = EnumSet.noneOf(PlayerOption.class);
		}
		
		// Registering here lets notification reset the cached fragments at stage boundaries.
		mGameContext.addListener(this);
	}
	
	/**
	 * Accepts a bid only if the referee allows it and it does not rank above the fragment's
	 * BestCont. It needs mBidFragment set, which pickBid does before calling it.
	 */
	private boolean tryBid(Bid b) {
		return mGameContext.getReferee().validBid(b) && b.index <= mBidFragment.BestCont.index;
	}
	
	@Override
	public Bid pickBid() {
		if (mBidFragment == null) {
			mBidFragment = new FragmentBid(this, mOptions);
		}
		// This player's own previous bid, read from its own state.
		Bid lastBid = getState().getLastBid();
		mBidFragment.OpBid = mGameState.getContract();
		mBidFragment.MinBid = LibraryHelper.getMinimalContract(mGameContext);
        mBidFragment.MisereAllowed = mReferee.validBid(Bid.BID_MISERE);
        mBidFragment.MisereNoWidowAllowed = mReferee.validBid(Bid.BID_MISERE_NW);
        mBidFragment.LastMiz = lastBid == Bid.BID_MISERE;
		// Either no contract can be bid, or a misere-without-widow bid already stands from this
		// player; either way the player passes.
		if (mBidFragment.MinBid == Bid.BID_NONE || lastBid == Bid.BID_MISERE_NW) return Bid.BID_PASS;
		mBidFragment.performBid();
		// On this player's first bid, or when the fragment chooses misere without widow, the
		// fragment's choice is returned unchanged.
		if (lastBid == Bid.BID_NONE || mBidFragment.MyBid == Bid.BID_MISERE_NW) return mBidFragment.MyBid;
        // On later rounds the player takes the first level in Bid.LEVELS order whose spades bid
        // tryBid accepts.
        for (int l : Bid.LEVELS) {
            Bid b = Bid.getOrdinal(l, Suit.SPADES);
            if (tryBid(b)) return b;
        }
        // When no spades step fits, the fragment's bid is kept only if its final contract outranks
        // the current one or Length is at least 5.
        if (mBidFragment.FinCont.index > mBidFragment.OpBid.index || mBidFragment.Length >= 5) {
        	return mBidFragment.MyBid;
        }
		return Bid.BID_PASS;
	}

	/**
	 * Reuses the bid fragment, refreshed with the player's current cards, and evaluates the
	 * declared bid against the recorded discard; the fragment's FinCont becomes the final
	 * contract.
	 */
	@Override
	public Bid pickContract() {
		if (mBidFragment == null) {
			mBidFragment = new FragmentBid(this, mOptions);
		} else {
			mBidFragment.replacePlayerCards();
		}
		mBidFragment.Discard.replace(mGameState.getDiscard());
		mBidFragment.MyBid = mGameState.getContract();
		mBidFragment.performContract(false);
		return mBidFragment.FinCont;
	}

	/**
	 * Starts the candidate discard from the widow and lets performContract(true) choose the cards.
	 * A clone of the fragment's set is returned, not the set itself.
	 */
	@Override
	public CardSet pickDiscard() {
		if (mBidFragment == null) {
			mBidFragment = new FragmentBid(this, mOptions);
		} else {
			mBidFragment.replacePlayerCards();
		}
		RandomProducer rnd = mGameContext.getRandomProducer();
		// Seeding from the hand's long code makes the random choices repeat for the same cards.
		rnd.setRandomSeed(GameHelper.getCurrentCards(this).toLong());
		mBidFragment.Discard.replace(mGameState.getDeal().widow);
		mBidFragment.MyBid = mGameState.getContract();
		mBidFragment.performContract(true);
		return mBidFragment.Discard.clone();
	}

	@Override
	public Card pickTurn() {
		mGameContext.getRandomProducer().setRandomSeed(GameHelper.getCurrentCards(this).toLong());
		GamePlayer declarer = mGameState.getDeclarer();
		// True when there is no declarer or the declarer's cards are open.
		boolean declOpenOrNone = (declarer == null || GameHelper.isPlayerOpen(declarer));
		GamePlayer leftPlayer = GameHelper.getLeft(this);
		GamePlayer rightPlayer = GameHelper.getRight(this);
		// limitedMyCards holds only when nobody among this player and both neighbours is a dummy,
		// the declarer is closed, and the contract is not a ten-level one under checkedOnly10.
		boolean limitedMyCards = ((GameHelper.getPlayerStatus(this) != PlayerStatus.DUMMY) && (GameHelper.getPlayerStatus(leftPlayer) != PlayerStatus.DUMMY) && (GameHelper.getPlayerStatus(rightPlayer) != PlayerStatus.DUMMY) && !declOpenOrNone && !((mGameState.getContract().level == 10) && mGameContext.getConventions().checkedOnly10));
		// The position argument maps hand number h to (3 - h) % 3: 0 stays 0, 1 becomes 2, and 2
		// becomes 1.
		Distributor dstr = new Distributor(this, mOptions, mSpeed, 
				GameHelper.getPlayingCards(this), 
				GameHelper.getPlayingCards(leftPlayer), 
				GameHelper.getPlayingCards(rightPlayer), 
				limitedMyCards, 
				(3 - GameHelper.getPlayerHandNum(this)) % 3,
				declOpenOrNone);
		CardSet lostCards = new CardSet();
		// calculate picks the card and fills lostCards, which motionOfMine then uses to exclude
		// cards from the widow.
		Card rc = dstr.calculate(GameHelper.getCurrentTrick(mGameContext), lostCards);
		motionOfMine(lostCards);
		return rc;
	}
	
	/**
	 * Evaluates the bottom player's current cards with the recorded discard as a 6-spades bid and
	 * returns the level that the contract search reaches; pickWhist passes it to the bluff
	 * statistics.
	 */
	private int CorrectLevel() {
		FragmentBid bidFragment = new FragmentBid(this, mOptions);
		bidFragment.Discard.replace(mGameState.getDiscard());
		bidFragment.mPlayerCards.replace(GameHelper.getCurrentCards(mGameContext.getPlayer(PlayerType.BOTTOM)));
		bidFragment.MyBid = Bid.BID_6_SPADES;
		bidFragment.performContract(false);
		return bidFragment.FinCont.level;
	}

	@Override
	public Whist pickWhist() {
		// performWhist runs only on the first whist request, meaning there is no earlier whist
		// from this player or no cached fragment; later rounds reuse its answers.
		boolean first = (getState().getLastWhist() == Whist.NONE || mWhistFragment == null);
		if (mWhistFragment == null) {
			mWhistFragment = new FragmentWhist(this, mOptions);
		}
		if (first) {
			mWhistFragment.performWhist();
			// Statistics are recorded only when the fragment asks for a level check and a bluff
			// handler exists.
			if (mWhistFragment.CheckLevel) {
				WhistBluffHandler bluff = mGameContext.getBluffHandler();
				if (bluff != null) {
					bluff.addStat(mWhistFragment.Lev, CorrectLevel(), 
							mWhistFragment.MyBid, mWhistFragment.OpBid);
				}
			}
		}
		Whist res;
		// The answer depends on this player's previous whist: none gives MyBid, any form of whist
		// repeats WHIST, and anything else gives MyBid2.
		switch (getState().getLastWhist()) {
			case NONE:
				res = mWhistFragment.MyBid;
				break;
			case WHIST:
			case LIGHT:
			case DARK:
				res = Whist.WHIST;
				break;
			default:
				res = mWhistFragment.MyBid2;
		}
		// When the referee forbids a pass, HALF is offered instead.
		if (res == Whist.PASS && !mReferee.validWhist(Whist.PASS)) {
			res = Whist.HALF;
		}
		// A plain WHIST becomes DARK or LIGHT, following the fragment's Dark flag, whenever the
		// referee accepts that form.
		Whist adv = (mWhistFragment.Dark ? Whist.DARK : Whist.LIGHT);
		if (res == Whist.WHIST && mReferee.validWhist(adv)) {
			res = adv;
		}
		return res;
	}
	
	@Override
	public void beforeGame() {
		mBidFragment = null;
		mWhistFragment = null;		
	}

	@Override
	public void notification(Stage stage, Stage.Step step) {
		// Before BID only the bid fragment is dropped; before WHIST, PLAY and FINAL both are
		// dropped. Other stages and steps leave the cache alone.
		if (step == Stage.Step.BEFORE_STAGE) {
			switch (stage) {
				case BID:
					mBidFragment = null;
					break;
				case WHIST:
					mBidFragment = null;
					mWhistFragment = null;
					break;
				case PLAY:
				case FINAL:
					mBidFragment = null;
					mWhistFragment = null;
					break;
			}
		}		
	}

	/**
	 * Removes from my its top cards in suit, as many as the shorter of the two holdings. It
	 * returns true when nothing was removed or when my next card outranks her top card. Example:
	 * my A-K-Q against her J-10 removes A and K, then compares Q with J and returns true. The call
	 * changes my but not her.
	 */
	private static boolean win(CardSet my, CardSet her, Suit suit) {
		int min = my.suitSize(suit);
		if (min > her.suitSize(suit)) {
			min = her.suitSize(suit);
		}
		for (int i = 0; i < min; i++) {
			my.remove(my.top(suit));
		}
		if (min == 0) return true;
		return my.top(suit).index > her.top(suit).index;
		
	}
	
	/**
	 * @return true, если разыгрывающий гарантированно берёт текущую взятку и оставшиеся.
	 */
	private boolean plrWin() {
		// Works from the card in the current trick's turn1 slot against both defenders' current
		// cards. Left and right are clones, and left has cards removed below.
		GamePlayer plr = mGameState.getDeclarer();
		CardSet plrcrd = GameHelper.getCurrentCards(plr);
		CardSet left = GameHelper.getCurrentCards(GameHelper.getLeft(plr)).clone();
		CardSet right = GameHelper.getCurrentCards(GameHelper.getRight(plr)).clone();
		Card plrcard = GameHelper.getCurrentTrick(mGameContext).turn1();
		// When the declarer holds that suit, he must win it against left and then against right
		// without his top card. If his smallest card over the led card beats left's top, that
		// settles it; otherwise he must also beat both defenders' combined holding.
		if (plrcrd.suitSize(plrcard.suit) > 0) {
			if (win(plrcrd, left, plrcard.suit) && win(plrcrd.without(plrcrd.top(plrcard.suit)), right, plrcard.suit)) {
				if (plrcrd.suitMinOver(plrcard.suit, plrcard).index > left.top(plrcard.suit).index) {
					return true;
				}
				return win(plrcrd.without(plrcrd.top(plrcard.suit)), new CardSet(left, right), plrcard.suit);
			}
			return false;
		} else {
			// When the declarer is void, he loses if left is also void and holds a trump above his
			// lowest trump. Otherwise his top trump is set aside, and so is left's lowest trump
			// when left is void, and he must win the trump suit against each defender.
			Suit mZ = mGameState.getContract().trump;
			if ((left.suitSize(plrcard.suit) == 0) && (left.top(mZ).index > plrcrd.bottom(mZ).index)) {
				return false;
			} else {
				plrcrd.remove(plrcrd.top(mZ));
				if (left.suitSize(plrcard.suit) == 0) left.remove(left.bottom(mZ));
				if (!win(plrcrd, left, mZ) || !win(plrcrd, right, mZ)) return false;
			}
		}
		return true;
	}
	
	/**
	 * Решает, согласиться ли с предложенным числом взяток, сравнивая его с оценкой
	 * trickCount(declarer) + ACS.W[0].
	 */
	@Override
	public boolean agreeToMotion(GamePlayer plr, int prelimitTricksCount) {
		// A pass contract accepts any offer.
		if (mGameState.getContract() == Bid.BID_PASS) return true;
		// Same test as in pickTurn, except that the ten-level check uses customIntLevel() == 5.
		boolean limitedMyCards = ((GameHelper.getPlayerStatus(this) != PlayerStatus.DUMMY) && (GameHelper.getPlayerStatus(GameHelper.getLeft(this)) != PlayerStatus.DUMMY) && (GameHelper.getPlayerStatus(GameHelper.getRight(this)) != PlayerStatus.DUMMY) && !((mGameState.getContract().customIntLevel() == 5) && mGameContext.getConventions().checkedOnly10));
		LookOver.Count ACS = mGameContext.getPredictor().ContractLook().calculateCount(GameHelper.getPlayerHandNum(LibraryHelper.getTurner(mGameContext)),
				GameHelper.getPlayedCards(mGameState, 8).toLong(),
				GameHelper.getValidTurnCards(mGameContext.getCurrentPlayer()).toLong(),
				LookOverUtils.newCardSet(
					GameHelper.getCurrentCards(mGameContext.getPlayer(PlayerType.LEFT)),
					GameHelper.getCurrentCards(mGameContext.getPlayer(PlayerType.RIGHT)),
					GameHelper.getCurrentCards(mGameContext.getPlayer(PlayerType.BOTTOM))
				));
		// Estimate: tricks the declarer already holds plus ACS.W[0], the predictor's count for the
		// position.
		int magicTricksCount = GameHelper.getTrickCount(mGameState.getDeclarer()) + ACS.W[0];
		boolean rb = true;
		// An offer is rejected when it claims more for the proposer's side than the estimate. In a
		// normal contract with an estimate of 7, a declarer offering 8 is refused, and so is a
		// defender offering 6; in misere the sides swap.
		if (((mGameState.getContract().isMisere() == (plr == mGameState.getDeclarer())) && (magicTricksCount > prelimitTricksCount) ) ||
				((mGameState.getContract().isMisere() != (plr == mGameState.getDeclarer())) && (magicTricksCount < prelimitTricksCount) ))  {
			rb = false;
		}
		if (!(mGameState.getContract().isMisere()) && limitedMyCards) {
			// On an exact match with the turner at hand number 2, the card check in plrWin decides
			// instead.
			if ((GameHelper.getPlayerHandNum(LibraryHelper.getTurner(mGameContext)) == 2) && (magicTricksCount == prelimitTricksCount)) {
				return plrWin();
			}
		}
		return rb;
	}
	
	/**
	 * Возвращает true, если в каждой масти моя младшая карта старше старшей карты противников,
	 * то есть я беру все оставшиеся взятки. На распасах при закрытом прикупе учитывается и прикуп.
	 * @param lstCards карты, исключаемые из прикупа
	 */
	private boolean myLose(CardSet lstCards) {
		CardSet plrCards = GameHelper.getCurrentCards(this);
		CardSet tmpCards = new CardSet(GameHelper.getCurrentCards(GameHelper.getLeft(this)), GameHelper.getCurrentCards(GameHelper.getRight(this)));
		if ((mGameState.getContract() == Bid.BID_PASS) && !(mGameContext.getConventions().faceUpWidow)) {
			tmpCards.add(mGameState.getDeal().widow).remove(lstCards);
		}
		for (Suit suit : Suit.SUITS) {
			Card myHCard = plrCards.bottom(suit); 
			Card enHCard = tmpCards.top(suit);
			// Suits where my bottom card has a negative index are skipped. A suit fails when my
			// lowest card ranks below the opponents' top card.
			if ( (myHCard.index >= 0) && (myHCard.index < enHCard.index) ) {
				return false;
			}
		}
		return true;
 	}
	
	/**
	 * Возвращает true, если я гарантированно беру все оставшиеся взятки.
	 */
	private boolean myWin() {
		CardSet plrCards = GameHelper.getCurrentCards(this);
		CardSet tmpCards = new CardSet(GameHelper.getCurrentCards(GameHelper.getLeft(this)), GameHelper.getCurrentCards(GameHelper.getRight(this)));
		Suit trump = mGameState.getContract().trump;
		if (trump.isValidSuit) {
			// With a trump suit, holding fewer trumps than both opponents together returns false
			// at once.
			if (plrCards.suitSize(trump) < tmpCards.suitSize(trump)) return false;
		}
		for (Suit suit : Suit.SUITS) {
			// win strips my top cards of each suit from plrCards in turn; a suit passes only if my
			// remaining card still beats the opponents' top.
			if (!win(plrCards, tmpCards, suit)) return false;
		}
		return true;
	}
	
	/**
	 * Предлагает число взяток, если исход оставшейся игры уже ясен.
	 * @param lstCards карты, переданные из расчёта хода
	 */
	public void motionOfMine(CardSet lstCards) {
        // Completed tricks. Once nine or more are done, nothing is offered.
        int trickCount = mGameState.getCurrentTrickNumber() - 1;
		if (trickCount > 8) return;
		boolean limitedMyCards = ((GameHelper.getPlayerStatus(this) != PlayerStatus.DUMMY) && (GameHelper.getPlayerStatus(GameHelper.getLeft(this)) != PlayerStatus.DUMMY) && (GameHelper.getPlayerStatus(GameHelper.getRight(this)) != PlayerStatus.DUMMY) && !((mGameState.getContract().level == 10) && mGameContext.getConventions().checkedOnly10));
		Trick cT = GameHelper.getCurrentTrick(mGameContext);
		// doNotPull means that neither turn0 nor turn1 of the current trick has a card yet.
		boolean doNotPull = ((cT.turn0() == Card.NONE) && (cT.turn1() == Card.NONE));
		if (mGameState.getContract() == Bid.BID_PASS) {
			// The offer is the remaining tricks plus the tricks already won: after 6 tricks, with
			// 3 of them mine, 10 - 6 + 3 = 7.
			if (doNotPull && myLose(lstCards)) tryBelieveTricks(10 - trickCount + GameHelper.getTrickCount(this));
			return;
		}
		// Outside pass games, only hand number 0 makes offers.
		if (GameHelper.getPlayerHandNum(this) > 0) {
            return;
		}
		
		if (mGameState.getContract().isMisere() && doNotPull) {
			if (myLose(lstCards)) {
                tryBelieveTricks(10 - trickCount + GameHelper.getTrickCount(this));
                return;
			}
			// In misere, when myLose fails, nothing further is offered on the first trick.
			if (trickCount == 0) return;
		}
		
		// In a normal contract with limitedMyCards, only a sure sweep found by myWin is offered,
		// and the predictor is not consulted.
		if (!mGameState.getContract().isMisere() && limitedMyCards) {
			if (doNotPull && myWin())
                tryBelieveTricks(10 - trickCount + GameHelper.getTrickCount(this));
			return;
		}
        LookOver.Count ACS = mGameContext.getPredictor().ContractLook().calculateCount(GameHelper.getPlayerHandNum(LibraryHelper.getTurner(mGameContext)),
				GameHelper.getPlayedCards(mGameState, 8).toLong(),
				GameHelper.getValidTurnCards(this).toLong(),
				LookOverUtils.newCardSet(
					GameHelper.getCurrentCards(mGameContext.getPlayer(PlayerType.LEFT)),
					GameHelper.getCurrentCards(mGameContext.getPlayer(PlayerType.RIGHT)),
					GameHelper.getCurrentCards(mGameContext.getPlayer(PlayerType.BOTTOM))
				));
		// In misere, the current count is offered once the predictor expects no further trick.
		// Otherwise all remaining tricks are offered once it expects exactly that many.
		if (mGameState.getContract().isMisere()) {
			if (ACS.W[0] == 0) tryBelieveTricks(GameHelper.getTrickCount(this));
		} else {
			if (ACS.W[0] == 10 - trickCount) tryBelieveTricks(10 - trickCount + GameHelper.getTrickCount(this));
		}
	}

    /**
     * Sends t as this hand's believing offer only when an OfferManager exists, motionPossible
     * allows it, and this player is the declarer or the contract is a pass. An identical offer
     * already recorded for this hand is not sent again.
     */
    public void tryBelieveTricks(int t) {
        OfferManager offs = mGameContext.getOfferManager();
        if (offs == null) return;
        if (!GameHelper.motionPossible(this, t)) return;
        if (this == mGameState.getDeclarer() || mGameState.getContract() == Bid.BID_PASS)  {
            TrickAgreement ta = offs.getTrickAgreement();
            if (ta != null && (ta.getBeliever() == GameHelper.getPlayerHand(this)) && (t == ta.getBelieving())) return;
            offs.setBelievingParams(GameHelper.getPlayerHand(this), t);
        }
    }
	
	@Override
	public GameContext getGameContext() {
		return mGameContext;
	}
	
	@Override
	public PlayerType getType() {
		return mType;
	}
	
	@Override
	public GamePlayerState getState() {
		return mGameState.getPlayerState(mType);
	}
	
	@Override
	public boolean isComputer() {
		return true;
	}
	
}
