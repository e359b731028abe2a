/*
 * Models one seat at a three-handed trick-taking table with bidding, whisting and play. It keeps
 * the seat's current cards, snapshots taken at stage boundaries, its tricks, its scores and a set
 * of options derived from a speed setting. As a game listener it refreshes those snapshots and
 * drops its cached calculators and valid-card set when stages and turns begin or end. Bid,
 * contract, discard, whist and card choices are delegated to library helpers created lazily. It
 * also handles claims of the remaining tricks: motionPossible checks a claimed count,
 * agreeToMotion judges it from another seat, and acceptMotion records it in the game.
 */
package com.fendezo.core.game;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Hand;
import com.fendezo.core.base.Trick;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.library.Distributor;
import com.fendezo.core.library.FragmentBid;
import com.fendezo.core.library.FragmentWhist;
import com.fendezo.core.library.LookOver;
import com.fendezo.core.optional.RandomProducer;
import com.fendezo.custom.Level;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public abstract class Player implements GameListener, Serializable {
	private static final long serialVersionUID = -2849138256714717506L;

	public final Game game;
	public final Type type;
	public final Speed speed;
	public final PlayerList owner;
	public final Set<Options> options;

	/**
	 * Set only by prepareForRound; compared with game.getBeliever() to tell whether this seat made
	 * the current claim.
	 */
	private Hand mHand;
	private boolean mDummy = false;

	/**
	 * Transient caches are null after deserialization and are rebuilt on first use, so every
	 * reader goes through validCards() or a pick method.
	 */
	private transient CardSet mValidCards;
	private transient BidCalculator mBidCalculator;
	private transient WhistCalculator mWhistCalculator;

	/**
	 * The live hand; dealCards is copied from it at the start of bidding, and playingCards at the
	 * start of play and after the discard.
	 */
	public final CardSet cards = new CardSet();
	public final CardSet dealCards = new CardSet();
	public final CardSet playingCards = new CardSet();
	final List<Trick> tricks = new ArrayList<Trick>(10); // все взятки игрока
	public final Scores scores = new Scores(this);

	public enum Speed {
		HIGHEST, HIGH, NORMAL, LOW, LOWEST,
	};

	// Скорость игрока определяет его опции (см. конструктор)
	public enum Options {
		Poor,
		Reduction,
		Ruff,
		CarefulJump,
	};

	public enum Type {
		/**
		 * Seats form a ring RIGHT, BOTTOM, LEFT: next() wraps LEFT to RIGHT and prev() wraps RIGHT
		 * to LEFT, so BOTTOM.next(2) is RIGHT.
		 */
		RIGHT(0), BOTTOM(1), LEFT(2);
		private final int index;
		private static final Type[] ALL = Type.values();

		private Type(int value) {
			index = value;
		}

		public Type next() {
			return (index + 1) < ALL.length ? ALL[index + 1] : RIGHT;
		}

		public Type next(int count) {
			Type result = this;
			for (int i = 0; i < count; i++) {
				result = result.next();
			}
			return result;
		}

		public Type nextCycled() {
			// Gives the same seat as next(), taken directly from the value array.
			return ALL[(index + 1) < ALL.length ? (index + 1) : 0];
		}

		public Type prev() {
			return index > 0 ? ALL[index - 1] : LEFT;
		}

		/**
		 * Indices outside 0..2 give null, so fromIndex(3) is null rather than an exception.
		 */
		public static Type fromIndex(int value) {
			return ((value >= 0) && (value < ALL.length)) ? ALL[value] : null;
		}
	}

	public static enum Status { // состояние игрока в раздаче
		NONE, DECLARER, WHIST, PASS, DUMMY
	};

	/**
	 * Captures game.referee when created and binds its fragment to this player; the Player nulls
	 * it at stage starts so a fresh one sees new state.
	 */
	class BidCalculator {
		private final Referee mReferee = game.referee;
		private final FragmentBid mFragment = new FragmentBid(Player.this);

		/**
		 * A bid is usable only if the referee allows it and its index does not exceed the
		 * fragment's best contract.
		 */
		private boolean tryBid(Bid value) {
			return mReferee.validBid(value) && (value.index <= mFragment.BestCont.index);
		}

		/**
		 * Loads the opponent's contract, the minimal contract, misere permissions and whether this
		 * seat last said misere into the fragment before evaluating.
		 */
		public Bid nextBid() {
			final Bid lastBid = lastBid();
			mFragment.OpBid = game.contract();
			mFragment.MinBid = mReferee.minimalContract();
			mFragment.MisereAllowed = mReferee.validBid(Bid.BID_MISERE);
			mFragment.MisereNoWidowAllowed = mReferee.validBid(Bid.BID_MISERE_NW);
			mFragment.LastMiz = lastBid == Bid.BID_MISERE;

			Bid result;
			// With no minimal contract left, or after this seat bid misere without widow, the
			// answer is a pass without evaluation.
			if (mFragment.MinBid != Bid.BID_NONE && lastBid != Bid.BID_MISERE_NW) {
				mFragment.performBid();
				// After this seat's first bid, and unless the fragment chose misere without widow,
				// the first spade bid in Bid.LEVELS order that tryBid accepts is returned.
				if (lastBid != Bid.BID_NONE && mFragment.MyBid != Bid.BID_MISERE_NW) {
					for (int value : Bid.LEVELS) {
						final Bid bid = Bid.getOrdinal(value, Suit.SPADES);
						if (tryBid(bid)) return bid;
					}
					// Passes when the final contract is not above the opponent's bid and the
					// fragment's Length is under 5; otherwise keeps the fragment's own bid.
					boolean forcePass = (mFragment.FinCont.index <= mFragment.OpBid.index) && (mFragment.Length < 5);
					result = forcePass ? Bid.BID_PASS : mFragment.MyBid;
				} else result = mFragment.MyBid;
			} else result = Bid.BID_PASS;
			return result;
		}

		/**
		 * Evaluates the final contract from the cards already discarded; performContract(false)
		 * leaves the discard set as given.
		 */
		public Bid nextContract() {
			mFragment.Discard.replace(game.discard());
			mFragment.setPlayerCards(cards);
			mFragment.MyBid = game.contract();
			mFragment.performContract(false);
			return mFragment.FinCont;
		}

		/**
		 * Seeds the fragment with the widow and lets performContract(true) choose the discard,
		 * returned as the fragment's own Discard set.
		 */
		public CardSet nextDiscard() {
			mFragment.Discard.replace(game.widow());
			mFragment.setPlayerCards(cards);
			mFragment.MyBid = game.contract();
			mFragment.performContract(true);
			return mFragment.Discard;
		}
	}

	class WhistCalculator {
		private final Referee mReferee = game.referee;
		private final FragmentWhist mFragment = new FragmentWhist(Player.this);
		private final Whist[] LightDark = new Whist[] { Whist.LIGHT, Whist.DARK };

		/**
		 * needPerform re-runs the evaluation; otherwise the previous MyBid and MyBid2 are reused.
		 */
		public Whist next(boolean needPerform) {
			if (needPerform) {
				mFragment.performWhist();
			}
			Whist result;
			// No whist yet uses the first answer, a previous WHIST, DARK or LIGHT stays WHIST, and
			// any other prior answer uses MyBid2.
			switch (lastWhist()) {
			case NONE:
				result = mFragment.MyBid;
				break;
			case WHIST:
			case DARK:
			case LIGHT:
				result = Whist.WHIST;
				break;
			default:
				result = mFragment.MyBid2;
				break;
			}
			// A PASS the referee forbids becomes HALF.
			if (result == Whist.PASS && !mReferee.validWhist(Whist.PASS)) {
				result = Whist.HALF;
			}
			// A WHIST is upgraded to DARK when the fragment's Dark flag is set, or LIGHT
			// otherwise, but only if the referee permits that variant.
			if ((result == Whist.WHIST) && mReferee.validWhist(LightDark[mFragment.Dark ? 1 : 0])) {
				result = LightDark[mFragment.Dark ? 1 : 0];
			}
			return result;
		}
	}

	@Override
	public void beforeGame() {
		scores.clear();
	}

	@Override
	public void notification(Stage stage, Stage.Step step) {
		switch (step) {
		case BEFORE_STAGE:
			switch (stage) {
			case DEAL:
				break;
			case BID: {
				mBidCalculator = null;
				dealCards.replace(cards);
				tricks.clear();
				break;
			}
			case WHIST:
				mBidCalculator = null;
				mWhistCalculator = null;
				break;
			case PLAY: {
				playingCards.replace(cards);
				mBidCalculator = null;
				mWhistCalculator = null;
				break;
			}
			default:
				break;
			}
			break;
		case BEFORE_TURN:
			if (stage == Stage.PLAY) mValidCards = null;
			break;
		case AFTER_STAGE:
			switch (stage) {
			// After the discard the hand has its final cards, so the play snapshot is refreshed
			// here.
			case DISCARD: {
				playingCards.replace(cards);
				break;
			}
			case PLAY:
				mValidCards = null;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	public int trickCount() {
		return tricks.size();
	}

	/**
	 * Without a trick agreement this is the tricks taken. With one, the claimer in a pass game and
	 * the declarer get the agreed count, and each defender in a contract gets a share of the rest:
	 * with 6 agreed and 1 trick each, rest is 2 and each gets 2; with rest 3 the defender whose
	 * left neighbour is the declarer gets 1 more and the other gets 2.
	 */
	public int trickAccount() {
		int result = tricks.size();
		if (game.isTrickAgreement()) {
			if ((game.contract() == Bid.BID_PASS && hand() == game.getBeliever()) || this == owner.getDeclarer()) {
				result = game.getBelieving();
			} else if (game.contract() != Bid.BID_PASS) {
				final int rest = 10 - game.getBelieving() - tricks.size() - partner().tricks.size();
				if (left() == owner.getDeclarer()) {
					result = tricks.size() + rest / 2;
				} else result = tricks.size() + (rest + 1) / 2;
			}
		}
		return result;
	}

	/**
	 * Claims are possible only while the game allows them and turnCount is at most 9. In a pass
	 * game, or for a declarer whose left neighbour is not open, w must equal own tricks plus 11
	 * minus turnCount: 3 tricks at turnCount 5 needs w of 9.
	 */
	public boolean motionPossible(int w) {
		boolean ok = true;
		final int turnCount = game.turnCount();
		if (game.isTrickAgreementPossible() && turnCount <= 9) {
			Player declarer = owner.getDeclarer();
			// Without a declarer the seat from owner.hand3() supplies the reference trick count.
			if (declarer == null) declarer = owner.hand3();
			int decTricks = declarer.tricks.size();
			if (game.contract() == Bid.BID_PASS || (this == declarer && !left().formalOpened())) {
				if (w != tricks.size() + 11 - turnCount) ok = false;
			} else {
				// In misere a defender may only claim the declarer's current count; in other
				// contracts a defender must be open, and any claimer's w must lie between the
				// declarer's tricks and that plus 11 minus turnCount.
				if (game.contract().isMisere()) {
					if (this != declarer) {
						if (w != decTricks) ok = false;
					} else if (w < decTricks || w > 11 - turnCount + decTricks) ok = false;
				} else if ((this != declarer && !formalOpened()) || w < decTricks || w > 11 - turnCount + decTricks) ok = false;
			}
		} else ok = false;
		return ok;
	}

	/**
	 * Strips from leftSt as many top cards of the suit as the shorter side holds, then tests
	 * leftSt's next card against rightSt's top: with 3 against 2, left's third-highest must beat
	 * right's highest. If either side is void, count is 0 and the result is true.
	 */
	private static boolean win(CardSet leftSt, CardSet rightSt, Suit trump) { // !Изменяет leftSt!
		int cnt = leftSt.suitSize(trump);
		int pcnt = rightSt.suitSize(trump);
		if (cnt > pcnt) cnt = pcnt;
		for (int i = 0; i < cnt; i++)
			leftSt.remove(leftSt.top(trump));
		return (cnt == 0) || leftSt.top(trump).index > rightSt.top(trump).index;
	}

	/**
	 * Works on clones of the declarer's and both neighbours' hands, judged against the suit led in
	 * the current trick.
	 */
	private boolean plrWin() {
		boolean result = true;
		final CardSet PlrState = owner.getDeclarer().cards.clone();
		final CardSet LState = owner.getDeclarer().left().cards.clone();
		final CardSet RState = owner.getDeclarer().right().cards.clone();
		final Card hand = game.currentTrick().turn1();
		final Suit firstSuit = hand.suit;

		// Holding the led suit, the declarer must beat both neighbours in it; if its lowest card
		// above the lead does not top the left hand, the test is repeated against both defenders'
		// cards combined.
		if (PlrState.suitSize(firstSuit) > 0) {
			if (win(PlrState, LState, firstSuit) && win(PlrState.without(PlrState.top(firstSuit)), RState, firstSuit)) {
				if (PlrState.suitMinOver(firstSuit, hand).index <= LState.top(firstSuit).index)
					result = win(PlrState.without(PlrState.top(firstSuit)), new CardSet(LState, RState), firstSuit);
			} else result = false;
		} else {
			final Suit trump = game.contract().trump;
			// Void in the led suit, the declarer fails when the left hand is also void and holds a
			// trump above the declarer's lowest; otherwise its top trump is spent and trump
			// control over each neighbour decides.
			if ((LState.suitSize(firstSuit) == 0) && (LState.top(trump).index > PlrState.bottom(trump).index)) {
				result = false;
			} else {
				PlrState.remove(PlrState.top(trump));
				if (LState.suitSize(firstSuit) == 0) LState.add(LState.bottom(trump));
				if (!win(PlrState, LState, trump) || !win(PlrState, RState, trump)) result = false;
			}
		}
		return result;
	}

	public boolean agreeToMotion(Player player, int accountTricks) {
		boolean result;
		// In a pass game every claim is accepted.
		if (game.contract() == Bid.BID_PASS) {
			result = true;
		} else {
			final boolean consts = (status() != Status.DUMMY) && (left().status() != Status.DUMMY) && (right().status() != Status.DUMMY)
				&& !((game.contract().customIntLevel() == 5) && game.conventions.checkedOnly10);
			final LookOver.Count count = game.predictor().ContractLook().calculateCount(owner.turner().handNum(), game.state.playedCards(2),
				owner.current().validCards(), new CardSet(owner.current().left().cards, owner.current().right().cards, owner.bottom().cards));
			// Tricks the predictor expects the declarer still to win, added to those taken.
			final int decTricks = count.W[0] + owner.getDeclarer().tricks.size();

			// The side that wants fewer declarer tricks (a declarer claiming in misere, or a
			// defender in other contracts) accepts when the prediction is at most the claim; the
			// other side accepts when it is at least the claim.
			result =
				((game.contract().isMisere() == (player == owner.getDeclarer())) && (decTricks <= accountTricks))
				|| ((game.contract().isMisere() != (player == owner.getDeclarer())) && (decTricks >= accountTricks));
			// An exact tie in a contract with hidden hands when the turner's handNum is 2 is
			// settled by plrWin instead.
			if (!game.contract().isMisere() && consts && (owner.turner().handNum() == 2) && (decTricks == accountTricks)) result = plrWin();
		}
		return result;
	}

	public boolean canAcceptMotion(int w) {
		boolean result = false;
		if (motionPossible(w)) {
			if (game.contract() == Bid.BID_PASS || (this == owner.getDeclarer())) {
				if (left().agreeToMotion(this, w) && right().agreeToMotion(this, w)) result = true;
			} else result = owner.getDeclarer().agreeToMotion(this, w);
		}
		return result;
	}

	/**
	 * The claim parameters are stored even when rejected; only an accepted claim sets the trick
	 * agreement.
	 */
	public boolean acceptMotion(int w) {
		boolean result;
		if (game.stage() != Stage.PLAY) {
			result = false;
		} else {
			result = canAcceptMotion(w);
			game.setBelievingParams(mHand, w);
			if (result) game.setTrickAgreement();
		}
		return result;
	}

	// true, если в каждой масти моя младшая карта не ниже старшей карты противников
	private boolean myLose(CardSet lostCards) {
		boolean result = false;
		final CardSet my = cards;
		final CardSet opponent = new CardSet(left().cards, right().cards);
		// In a pass game with the widow hidden, or with gusarik, the widow counts as opponents'
		// cards except those in lostCards.
		if ((game.contract() == Bid.BID_PASS) && (!game.conventions.faceUpWidow || game.gusarik)) opponent.add(game.widow()).remove(lostCards);
		for (Suit suit : Suit.SUITS) {
			Card myLast = my.bottom(suit);
			Card opLast = opponent.top(suit);
			// A negative index means this seat is void in the suit, so that suit is skipped.
			if ((myLast.index >= 0) && (myLast.index < opLast.index)) return result;
		}
		result = true;
		return result;
	}

	/**
	 * Fails at once if a real trump exists and this seat holds fewer trumps than both opponents
	 * together; then every suit must pass win() against the opponents' combined cards, the clone
	 * being cut down suit by suit.
	 */
	private boolean myWin() {
		boolean result = false;
		final CardSet my = cards.clone();
		final CardSet opp = new CardSet(left().cards, right().cards);
		final Suit trump = game.contract().trump;
		if (trump.isValidSuit && (my.suitSize(trump) < opp.suitSize(trump))) return result;
		for (Suit suit : Suit.SUITS) {
			if (!win(my, opp, suit)) return result;
		}
		return true;
	}

	public void motionOfMine(CardSet lostCards) {
		final int turnCount = game.tricks().size();
		// Claims are tried only while at most 8 tricks are done, and the all-or-nothing tests only
		// when this seat leads the trick.
		if (turnCount <= 8) {
			final boolean consts = (status() != Status.DUMMY) && (left().status() != Status.DUMMY) && (right().status() != Status.DUMMY)
				&& !((game.contract().level == 10) && game.conventions.checkedOnly10);
			final Trick trick = game.currentTrick();
			final boolean same = (trick.turn0() == Card.NONE) && (trick.turn1() == Card.NONE);

			if (game.contract() == Bid.BID_PASS) {
				// If this seat must take every remaining trick, it claims its tricks plus all
				// remaining: 4 done with 1 taken claims 7.
				if (same && myLose(lostCards)) tryBelieveTricks(10 - turnCount + trickCount());

			} else if (handNum() <= 0) {
				if (game.contract().isMisere() && same) {
					if (myLose(lostCards)) {
						tryBelieveTricks(10 - turnCount + trickCount());
						return;
					} else if (turnCount == 0) return;
				}
				if (!game.contract().isMisere() && consts) {
					if (same && myWin()) tryBelieveTricks(10 - turnCount + trickCount());
				} else {
					final LookOver.Count count =
						game.predictor().ContractLook().calculateCount(owner.turner().handNum(), game.state.playedCards(2), validCards(),
							new CardSet(owner.left().cards, owner.right().cards, owner.bottom().cards));
					if ((game.contract().isMisere())) {
						// In misere, a prediction of no further declarer tricks claims only the
						// tricks already taken; otherwise a prediction of every remaining trick
						// claims them all.
						if (count.W[0] == 0) tryBelieveTricks(trickCount());
					} else if (count.W[0] == 10 - turnCount) tryBelieveTricks(10 - turnCount + trickCount());
				}
			}
		}
	}

	public void tryBelieveTricks(int w) {
			if (motionPossible(w)) {
				if ((this == owner.getDeclarer()) || (game.contract() == Bid.BID_PASS)) {
					// Only the declarer, or any seat in a pass game, may claim; an identical claim
					// already recorded is not set again.
					if (!(game.getBeliever() == mHand && (w == game.getBelieving()))) game.setBelievingParams(mHand, w);
				}
			}
	}
	
	public Player left() {
		return next();
	}

	public Player partner() {
		// The declarer is its own partner; a defender's partner is the other non-declarer seat.
		return (this != owner.getDeclarer()) ? (right() == owner.getDeclarer() ? left() : right()) : this;
	}

	public Player right() {
		return prev();
	}

	public int handNum() { // номер руки относительно разыгрывающего
		final int hand = hand().index;
		final int dealer = owner.declarerHandIndex();
		// Counts seats from the declarer's hand index: declarer index 1 and hand index 0 give (0 +
		// 3 - 1) % 3 = 2, while declarer index 0 gives hand index minus 1.
		return dealer == 0 ? (hand - 1) : (hand + 3 - dealer) % 3;
	}

	public CardSet knownCards(Player p) { // только видимое для игрока
		// Another seat's cards are shown in full only when it is formally open; otherwise only
		// those already played.
		return (p == this) ? playingCards : (p.formalOpened() ? p.playingCards : p.playingCards.clone().retain(game.state.playedCards(State.ALL_PLAYED_CARDS)));
	}

	public boolean formalOpened() {
		// In an open game a seat with no role is visible, except at the first card of a misere.
		boolean result = game.stage() == Stage.PLAY && game.isOpen() && (status() == Status.NONE);
		if (result) {
			if (game.firstCard() && (game.contract() == Bid.BID_MISERE) && (status() != Status.DECLARER)) result = false;
		} else
			switch (game.stage()) {
			case PLAY:
				// With the first-turn-down convention nobody is open at the first card. A declarer
				// opens after its own claim, a whister when its partner is dummy, the dummy in any
				// contract, and other seats only after their own claim in a pass game.
				if (game.firstCard() && game.conventions.firstTurnDown) break;
				switch (status()) {
				case DECLARER:
					result = ((game.getBelieving() >= 0) && (game.getBeliever() == hand()));
					break;
				case WHIST:
					result = (partner().status() == Status.DUMMY);
					break;
				case DUMMY:
					result = game.contract() != Bid.BID_PASS;
					break;
				default: // NONE, PASS
					result = (game.contract() == Bid.BID_PASS) && (game.getBelieving() >= 0) && (game.getBeliever() == hand());
					break;
				}
			default:
				break;
			}
		return result;
	}

	public boolean jumpAllowed() {
		boolean result = false;
		switch (game.conventions.jumpBid) {
		case NO:
			break;
		case NO_TO_COMPUTER:
			result = !this.isComputer();
			break;
		default:
			result = true;
			break;
		}
		return result;
	}

	public Status status() {
		Status result = Status.NONE;

		// Dummy applies only after the contract stage; the declarer is recognised from the owner's
		// list.
		if (mDummy && game.stage().compareTo(Stage.CONTRACT) > 0) {
			result = Status.DUMMY;
		} else if (this == owner.getDeclarer()) {
			result = Status.DECLARER;
		} else if (game.stage().compareTo(Stage.CONTRACT) > 0) {
			if (game.gusarik) {
				switch (lastWhist()) {
				case WHIST:
					result = Status.WHIST;
					break;
				case HALF:
				case PASS:
					result = Status.PASS;
					break;
				default:
					break;
				}
			} else {
				// With the stalingrad convention a six-spade contract makes every other seat a
				// whister; otherwise a passing seat becomes dummy when its partner whisted LIGHT.
				if ((game.contract() == Bid.BID_6_SPADES) && game.conventions.stalingrad) {
					result = Status.WHIST;
				} else {
					switch (lastWhist()) {
					case WHIST:
					case DARK:
					case LIGHT:
						result = Status.WHIST;
						break;
					case HALF:
					case PASS:
						if (partner().lastWhist() == Whist.LIGHT) {
							result = Status.DUMMY;
						} else
							result = Status.PASS;
						break;
					default:
						break;
					}
				}
			}
		}
		return result;
	}

	public Hand hand() {
		return mHand;
	}

	public boolean isDummy() {
		return mDummy;
	}

	public PlayerList owner() {
		return owner;
	}

	// Карты, которыми можно ходить с учётом масти хода и козыря
	public CardSet validCards() {
		// Cached until a play turn or play stage resets it. With a card led the seat must follow
		// suit, else play trumps if a real trump exists, else may play anything.
		if (mValidCards == null) {
			final Card lastCard = game.turnCard();
			if (lastCard == Card.NONE) { // первая карта хода
				mValidCards = cards.clone();
			} else { // следующая карта хода
				mValidCards = cards.extract(lastCard.suit);
				final Suit trump = game.contract().trump;
				if (mValidCards.isEmpty() && trump.isValidSuit) mValidCards.add(cards.listAsc(trump));
				if (mValidCards.isEmpty()) mValidCards.add(cards);
			}
		}
		return mValidCards;
	}

	/**
	 * Speed maps to options: HIGHEST and HIGH get none, NORMAL and LOW get Reduction, and LOWEST
	 * adds Ruff and CarefulJump. The constructor registers the player with the game's listeners,
	 * so the game must be ready first.
	 */
	public Player(PlayerList owner, Game game, Type type, Speed poor) {
		this.owner = owner;
		this.game = game;
		this.speed = poor;
		this.type = type;

		if (speed != null) {
			switch (speed) {
			case HIGHEST:
			case HIGH:
				options = EnumSet.noneOf(Options.class);
				break;
			case NORMAL:
			case LOW:
				options = EnumSet.of(Options.Reduction);
				break;
			case LOWEST:
				options = EnumSet.of(Options.Reduction, Options.Ruff, Options.CarefulJump);
				break;
			default:
				options = EnumSet.noneOf(Options.class);
				break;
			}
		} else options = EnumSet.noneOf(Options.class);

		this.game.listeners.addInternal(this);
	}

	public Player(PlayerList owner, Game game, Type type) {
		this(owner, game, type, null);
	}

	public void prepareForRound(Hand hand) {
		mHand = hand;
	}

	Player next() {
		return (owner != null) ? owner.getNextPlayer(this) : null;
	}

	Player prev() {
		return (owner != null) ? owner.getPrevPlayer(this) : null;
	}

	public Bid lastBid() {
		return game.state.lastBid(type);
	}

	public Bid lastNoPassBid() {
		return game.state.lastNoPassBid(type);
	}

	public Whist lastWhist() {
		return game.state.lastWhist(type);
	}

	public Bid pickBid() {
		if (mBidCalculator == null) mBidCalculator = new BidCalculator();
		return mBidCalculator.nextBid();
	}

	public Bid pickContract() {
		if (mBidCalculator == null) mBidCalculator = new BidCalculator();
		return mBidCalculator.nextContract();
	}

	public CardSet pickDiscard() {
		if (mBidCalculator == null) mBidCalculator = new BidCalculator();
		// Seeding from the hand's bit form makes the same hand give the same random choices.
		RandomProducer.setRandomSeed(cards.toLong());
		return mBidCalculator.nextDiscard();
	}

	public Card pickTurn() {
		RandomProducer.setRandomSeed(cards.toLong());

		// With no declarer the last turn is treated as open.
		final boolean lastTurnOpen = owner.getDeclarer() != null ? owner.getDeclarer().formalOpened() : true;
		final boolean invisibles = (status() != Status.DUMMY) && (left().status() != Status.DUMMY) && (right().status() != Status.DUMMY) && !lastTurnOpen
			&& !((game.contract().level == 10) && game.conventions.checkedOnly10);

		// The seat offset passed is (3 - handNum()) % 3, so handNum 1 gives 2.
		final Distributor itemBot = new Distributor(this, playingCards, left().playingCards, right().playingCards, invisibles, (3 - handNum()) % 3, lastTurnOpen);
		final CardSet lostCards = new CardSet();
		Card result = itemBot.calculate(game.currentTrick(), lostCards);
		// After choosing a card the seat checks whether it can claim the remaining tricks.
		motionOfMine(lostCards);
		return result;
	}

	public Whist pickWhist() {
		// The whist evaluation is re-run only for this seat's first whist answer or when a new
		// calculator is made.
		boolean mine = lastWhist() == Whist.NONE || mWhistCalculator == null;
		if (mWhistCalculator == null) mWhistCalculator = new WhistCalculator();
		return mWhistCalculator.next(mine);
	}

	public abstract boolean isComputer();

	public abstract Level level();
}
