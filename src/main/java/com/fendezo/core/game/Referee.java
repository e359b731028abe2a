/*
 * Judges a trick-taking card game with bids, whists and a two-card widow: it checks bids,
 * contracts, discards, whist marks and played cards against the current Game state and its
 * conventions, and it scores a finished deal. Scoring runs calculateScore, then CalculateScore,
 * then calculatePrim, which runs CalculatePrim to build a DealCost and finishes with
 * calculatePrizePrim to fix rounding. CalculateScore then adds widow bonuses and writes mountain,
 * whists and pool onto the three players. All checks read the shared mGame, so they must be called
 * at the game stage they expect.
 */
package com.fendezo.core.game;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Rank;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;

public class Referee implements Serializable {
	private static final long serialVersionUID = 2843379889471086217L;

	/**
	 * Looked up by the ordinal of conventions.widowTrickPrice to get the price per widow bonus
	 * trick N; an ordinal past the last entry would overrun the array.
	 */
	static int[] WidowTrickPrices = { 0, 5, 7, 10 };

	/**
	 * минимальное количество взяток, которое должен взять каждый из вистующих
	 */
	static int[] MinWT1 = { 0, 2, 1, 1, 1, 1 };
	/**
	 * минимальное количество взяток, которое должны взять вистующие вместе
	 */
	static int[] MinWT2 = { 0, 4, 2, 1, 1, 1 };

	private static final Whist[][][] WhistTab = {
			{ {Whist.PASS, Whist.WHIST}, {Whist.PASS, Whist.WHIST}},
			{ {Whist.WHIST, Whist.HALF}, {Whist.PASS, Whist.WHIST}},
			{new Whist[0], new Whist[0]},
			{ {Whist.PASS, Whist.WHIST}, new Whist[0]},
			{ {Whist.DARK, Whist.LIGHT}, {Whist.DARK, Whist.LIGHT}},
			{new Whist[0], new Whist[0]},
			{new Whist[0], new Whist[0]},
			{new Whist[0], new Whist[0]},
			{ {Whist.DARK, Whist.LIGHT}, {Whist.DARK, Whist.LIGHT}},
			{ {Whist.PASS, Whist.WHIST}, {Whist.PASS, Whist.WHIST}},
			{ {Whist.HALF, Whist.DARK, Whist.LIGHT}, {Whist.DARK, Whist.LIGHT}},
			{ {Whist.DARK, Whist.LIGHT}, new Whist[0]},
			{new Whist[0], new Whist[0]}};
	
	/**
	 * Shared game state read by every check and scoring pass; mPlayers holds the same players
	 * object, taken once in the constructor.
	 */
	final Game mGame;
    private final PlayerList mPlayers;

    /**
	 * конструктор. сохраняем ссылку на объект {@link Game}.
	 * 
	 * @param oGame
	 *            ссылка на объект {@link Game}.
	 */
	public Referee(Game oGame) {
		mGame = oGame;
        mPlayers = mGame.players;
	}
	
	/**
	 * размер ремизы для объявлений
	 * 
	 * @return размер ремизы для объявлений
	 */
	int Remise() {
		// Turns a shortfall into a positive remise and drops overtricks: for a 7-trick contract
		// where the declarer took 5, ContractDelta is -2 and Remise is 2; with 8 tricks it is 0.
		return Math.max(0, -ContractDelta());
	}

	/**
	 * перебор (+) или недобор (-)
	 * 
	 * @return перебор (+) или недобор (-)
	 */
	int ContractDelta() {
		// A "without three" declaration counts as -3 whatever was played; until a trick is played
		// or the tricks are agreed, the delta is 0.
		Player P = mGame.players.getDeclarer();
		return (Bid.BID_WITHOUT_3 == P.lastBid()) ? -3 : (Played() ? P.trickAccount() - mGame.contract().trickCount : 0);
	}

	/**
	 * True once tricks are agreed or at least one trick has been recorded.
	 */
	private boolean Played() {
		return mGame.isTrickAgreement() || mGame.tricks().size() > 0;
	}

	/**
	 * Corrects integer rounding in a DealCost: calcFTotal fills the float totals mFTotal and
	 * integer totals mTotal, and getStat gives a leftover total with hands ranked min, mid and
	 * max. A positive leftover takes one point from one hand and a negative one adds one point, so
	 * each run moves exactly one unit.
	 */
	private class CalculatePrizePrim {
		private DealCost mCost;
		private int total;

		/**
		 * True if moving this hand's mTotal one step in the direction of total keeps it within 1.0
		 * of mFTotal; for example, mFTotal 10.4 and mTotal 11 with a positive total gives 10,
		 * which is 0.4 away, so the result is true.
		 */
		private boolean decLess1(Player.Type r) {
			DealCost.Score s = mCost.hand(r);
			if (total >= 0)
				return Math.abs(s.mFTotal - (s.mTotal - 1)) < 1.0;
			else
				return Math.abs(s.mFTotal - (s.mTotal + 1)) < 1.0;
		}
		
		private void modify(Player.Type r) {
			if (total >= 0)
				mCost.hand(r).mTotal--;
			else
				mCost.hand(r).mTotal++;
		}
		
		public CalculatePrizePrim(DealCost costData) {
			mCost = costData;
		}

		public void run() {
			// total first carries the style factor (2 for Leningrad, else 1) into calcFTotal; then
			// it is overwritten with the leftover from getStat.
			total = (Conventions.GameStyle.LENINGRAD == mGame.conventions.gameStyle) ? 2 : 1;
			mCost.calcFTotal(total);
			DealCost.PlayerStat Stat = mCost.getStat();
			total = Stat.total;
			// Search order for the hand to adjust: for a positive leftover mid, then max, then
			// min; for a negative one min, then max, then mid. The last hand is changed without
			// the proximity test.
			if (total > 0) {
				if (decLess1(Stat.mid))
					modify(Stat.mid);
				else if (decLess1(Stat.max))
					modify(Stat.max);
				else
					modify(Stat.min);
			}
			if (total < 0) {
				if (decLess1(Stat.min))
					modify(Stat.min);
				else if (decLess1(Stat.max))
					modify(Stat.max);
				else
					modify(Stat.mid);
			}
		}
	}

	/**
	 * Protected and reached through Referee.this from CalculatePrim, so a subclass that overrides
	 * it changes how every calculatePrim result is rounded.
	 */
	protected void calculatePrizePrim(DealCost costData) {
		new CalculatePrizePrim(costData).run();
	}

	/**
	 * кратность распасов
	 * 
	 * @param passCount
	 *            За сколько раз отпасована вся игра
	 * @return кратность распасов
	 */
	public int raspasLevel(int passCount) {
		int result_;
		// Returns the pass-round multiplier for the chosen progression; an unknown progression
		// gives 1.
		switch (mGame.conventions.progression) {
		case SIMPLE:
			result_ = (0 == passCount) ? 1 : 2;
			break;
		case ARITHMETIC_BOUND:
			switch (passCount) {
			case 0:
				result_ = 1;
				break;
			case 1:
				result_ = 2;
				break;
			default:
				result_ = 3;
			}
			break;
		case GEOMETRIC_BOUND:
			switch (passCount) {
			case 0:
				result_ = 1;
				break;
			case 1:
				result_ = 2;
				break;
			default:
				result_ = 4;
			}
			break;
		case ARITHMETIC_UNBOUND:
			result_ = passCount + 1;
			break;
		case GEOMETRIC_UNBOUND:
			// The shift is capped at 15, so passCount 3 gives 8 and any count from 15 up gives
			// 32768.
			result_ = 1 << Math.min(passCount, 15);
			break;
		default:
			result_ = 1;
		}
		return result_;
	}

	private class CalculateScore {
		private DealCost Cost;
		private Player D;
		private int N;
		private Card W, W1, W2;

		/**
		 * Adds as much of v as fits under gameLimit to P's pool: with limit 20, pool 17 and v 5,
		 * Result is 3 and V is 2. If the pool is already at or past the limit, Result is 0.
		 */
		private class AddMaxOf {
			/**
			 * Кол-во добавленных в пулю взяток
			 */
			public final int Result;
			/**
			 * Кол-во взяток, не попавших в пулю
			 */
			public final int V;

			public AddMaxOf(Player P, int v) {
				Result = Math.max(0, Math.min(v, mGame.gameLimit - P.scores.pool()));
				if (Result > 0) {
					P.scores.addPool(Result);
					v -= Result;
				}
				V = v;
			}
		}

		/**
		 * Leningrad style or a non-standard rule adds the whole amount with no limit. Otherwise
		 * P's own pool fills first and the rest closes partners' pools, starting with the partner
		 * whose pool is fuller (left on a tie). P writes 10 whists for each point placed on a
		 * partner, and any points that still remain are taken off P's mountain.
		 */
		private void AddPool(Player P, int V) {
			if ((mGame.conventions.gameStyle == Conventions.GameStyle.LENINGRAD) || (mGame.rule != Rule.STANDARD))
				P.scores.addPool(V);
			else {
				V = new AddMaxOf(P, V).V;
				if (V > 0) {
					if (P.left().scores.pool() >= P.right().scores.pool()) {
						AddMaxOf temp = new AddMaxOf(P.left(), V);
						V = temp.V;
						P.scores.addWhistLeft(temp.Result * 10);
						if (V > 0) {
							temp = new AddMaxOf(P.right(), V);
							V = temp.V;
							P.scores.addWhistRight(temp.Result * 10);
						}
					} else {
						AddMaxOf temp = new AddMaxOf(P.right(), V);
						V = temp.V;
						P.scores.addWhistRight(temp.Result * 10);
						if (V > 0) {
							temp = new AddMaxOf(P.left(), V);
							V = temp.V;
							P.scores.addWhistLeft(temp.Result * 10);
						}
					}
					if (V > 0)
						P.scores.addMountain(-V);
				}
			}
		}

		/**
		 * Copies the mountain and both whist columns from the DealCost hand onto P; pool is left
		 * to AddPool, which applies the limit.
		 */
		private void setSc(Player P, Player.Type r) {
			DealCost.Score s = Cost.hand(r);
			P.scores.addMountain(s.mMountain);
			P.scores.addWhistLeft(s.mWhistLeft);
			P.scores.addWhistRight(s.mWhistRight);
		}

		/**
		 * подсчитать результат сдачи
		 */
		public void run() {
			if (mGame.players.getDeclarer() == null) {
				// без разыгрывающего за него считается игрок с наименьшим числом взяток
				Player P1 = mGame.players.hand1();
                Player P2 = mGame.players.hand2();
                Player P3 = mGame.players.hand3();
				D = P1;
				// Strict < keeps hand1 on ties, then hand2 before hand3.
				if (P2.trickCount() < D.trickCount())
					D = P2;
				if (P3.trickCount() < D.trickCount())
					D = P3;
			} else
				D = mGame.players.getDeclarer();
			// Encodes "without three" as -3, the negative trickBottom that calculatePrim reads as
			// a three-trick remise.
			N = (Bid.BID_WITHOUT_3 == D.lastBid()) ? -3 : D.trickAccount();
			Bid CC = mGame.contract();
			if (Bid.BID_NONE == CC)
				CC = Bid.BID_PASS;
			Whist WW1 = D.left().lastWhist();
			Whist WW2 = D.right().lastWhist();
			// Miseres and passes keep the whists as given; a failed contract counts silent
			// defenders as whisting; a made one counts a silent left defender as passing and a
			// silent right one as half-whisting.
			if (Bid.MISERES_PASS.contains(CC))
				;
			else if (Remise() > 0) {
				if (Whist.NONE == WW1)
					WW1 = Whist.WHIST;
				if (Whist.NONE == WW2)
					WW2 = Whist.WHIST;
			} else {
				if (Whist.NONE == WW1)
					WW1 = Whist.PASS;
				if (Whist.NONE == WW2)
					WW2 = Whist.HALF;
			}
			Cost = calculatePrim(CC, WW1, WW2, mGame.round(), N, D.left().trickAccount(), D.right().trickAccount());
			// Widow bonus applies only to ordinary contracts with a non-zero widow price. The
			// cards are swapped so that W1 has the larger rank index, and then the first matching
			// pattern sets N: two aces 3, ace with king of the same suit 2, any ace 1, king with
			// queen of the same suit 1. Each pattern counts only if its convention is on.
			if (Bid.ORDINARY.contains(mGame.contract()) && (mGame.conventions.widowTrickPrice != Conventions.WidowTrickPrice.Wp0)) {
				N = 0;
				W1 = mGame.widow().top();
				W2 = mGame.widow().bottom();
				if (W1.rank.index < W2.rank.index) {
					W = W2;
					W2 = W1;
					W1 = W;
				}
				if (W1.rank == Rank.ACE && W2.rank == Rank.ACE) {
					if (mGame.conventions.twoAceTrick)
						N = 3;
				} else if (W1.rank == Rank.ACE && W2.rank == Rank.KING && W1.suit == W2.suit) {
					if (mGame.conventions.aceKingTrick)
						N = 2;
				} else if (W1.rank == Rank.ACE) {
					if (mGame.conventions.aceTrick)
						N = 1;
				} else if (W1.rank == Rank.KING && W2.rank == Rank.QUEEN && W1.suit == W2.suit) {
					if (mGame.conventions.marriageTrick)
						N = 1;
				}
				// WpTrick scales by contract level: outside Leningrad, a 7-trick contract with an
				// ace in the widow gives N = 1 × (7 − 5) × 2 = 4; Leningrad uses 4 instead of 2.
				if (Conventions.WidowTrickPrice.WpTrick == mGame.conventions.widowTrickPrice) {
					switch (mGame.conventions.gameStyle) {
					case LENINGRAD:
						N *= (mGame.contract().trickCount - 5) * 4;
						break;
					default:
						N *= (mGame.contract().trickCount - 5) * 2;
					}
				} else
					N *= Referee.WidowTrickPrices[mGame.conventions.widowTrickPrice.ordinal()];
				// Both defenders gain N whists and an mWidow of N, while the declarer's mWidow is
				// −2N, so the widow column sums to zero.
				Cost.leftHand().mWhistRight += N;
				Cost.rightHand().mWidow = N;
				Cost.rightHand().mWhistLeft += N;
				Cost.leftHand().mWidow = N;
				Cost.bottomHand().mWidow = N * -2;
			}
			// DealCost hands are always BOTTOM for D, LEFT for D.left() and RIGHT for D.right();
			// pools are applied last through AddPool.
			setSc(D, Player.Type.BOTTOM);
			setSc(D.left(), Player.Type.LEFT);
			setSc(D.right(), Player.Type.RIGHT);
			AddPool(D, Cost.bottomHand().mPool);
			AddPool(D.left(), Cost.leftHand().mPool);
			AddPool(D.right(), Cost.rightHand().mPool);
		}
	}

	/**
	 * подсчитать результат сдачи
	 */
	protected void calculateScore() {
        // Every player's scores are prepared before the deal is applied and collected afterwards,
        // so CalculateScore.run must stay between the two loops.
        for (Player player : mGame.players) {
            player.scores.prepare();
        }
		new CalculateScore().run();
        for (Player player : mGame.players) {
            player.scores.collect();
        }
	}

	/**
	 * Builds a DealCost from the contract, the whists and the trick counts alone; leningrad is the
	 * style factor (2 or 1), lvl is the contract's customIntLevel and raspasLevel is the
	 * pass-round multiplier.
	 */
	private class CalculatePrim {

		public DealCost result;

		private int leningrad;
		private int lvl;
		private int raspasLevel;

		public CalculatePrim() {
			result = new DealCost();
		}

		/**
		 * Mountain penalty for a defender who falls dn tricks short of the minimum;
		 * responsibleWhist doubles it. With leningrad 1, dn 1 and lvl 2, the penalty is 2, or 4
		 * when responsible.
		 */
		private void checkWhist(DealCost.Score s, int dn) {
			if (dn > 0) {
				int r = mGame.conventions.responsibleWhist ? 1 : 0;
				s.mMountain += leningrad * dn * lvl * (r + 1);
			}
		}

		/**
		 * Scoring of passed deals when the penalty is not in MOUNTAINS. Zero tricks earns
		 * raspasLevel in pool. A player with strictly fewer tricks than both others whists each of
		 * them for that player's tricks × penalty × level: with tricks 2, 4, 4 and level 1, bottom
		 * gets 4 × penalty on each side. A tie with one opponent halves the whist on the other,
		 * using integer division.
		 */
		private void addWhist(Player.Type r, int wp, int wl, int wr) {
			DealCost.Score s = result.hand(r);
			int penalty = mGame.conventions.penalty.value;
			if (wp == 0)
				s.mPool += raspasLevel * 1;
			if (wp < wl && wp < wr) {
				s.mWhistLeft += wl * penalty * raspasLevel;
				s.mWhistRight += wr * penalty * raspasLevel;
			} else if (wp < wl && wp == wr)
				s.mWhistLeft += wl * penalty * raspasLevel / 2;
			else if (wp < wr && wp == wl)
				s.mWhistRight += wr * penalty * raspasLevel / 2;
		}

		public void run(Bid contract, Whist whistLeft, Whist whistRight, int round, int trickBottom, int trickLeft, int trickRight) {
			leningrad = (Conventions.GameStyle.LENINGRAD == mGame.conventions.gameStyle) ? 2 : 1;
			raspasLevel = raspasLevel(round);
			// Under the stalingrad convention, six spades is always scored as whisted by both
			// defenders.
			if (contract == Bid.BID_6_SPADES && mGame.conventions.stalingrad) {
				whistLeft = Whist.WHIST;
				whistRight = Whist.WHIST;
			}
			// Light and dark whists score the same as a plain whist.
			if (whistLeft == Whist.LIGHT || whistLeft == Whist.DARK)
				whistLeft = Whist.WHIST;
			if (whistRight == Whist.LIGHT || whistRight == Whist.DARK)
				whistRight = Whist.WHIST;
			lvl = contract.customIntLevel();
			// Under checkedOnly10 at level 5, if the defenders took no tricks and the left one did
			// not whist, the declarer is credited with 10 tricks.
			if (trickBottom >= 0 && trickLeft + trickRight == 0 && whistLeft != Whist.WHIST && 5 == lvl && mGame.conventions.checkedOnly10)
				trickBottom = 10;
			// The deal counts as played only with a real trick count and either a whist, a misere
			// or pass contract, or the checkedOnly10 case at level 5.
			boolean played = (trickBottom >= 0) && ((Whist.WHIST == whistLeft) || (Whist.WHIST == whistRight) || Bid.MISERES_PASS.contains(contract) || ((5 == lvl) && mGame.conventions.checkedOnly10));
			int remise;
			// A negative trickBottom (without three) becomes lvl − 3 with a fixed remise of 3; an
			// unplayed deal has no remise; otherwise the remise is the shortfall from trickCount.
			if (trickBottom < 0) {
				trickBottom = lvl - 3;
				remise = 3;
			} else if (!played)
				remise = 0;
			else
				remise = Math.max(0, contract.trickCount - trickBottom);
			switch (lvl) {
			case -1:
				// Zero tricks gives 10 pool; otherwise the mountain grows by 10 per trick, so 2
				// tricks under Leningrad give 40.
				if (trickBottom == 0)
					result.bottomHand().mPool += 10;
				else
					result.bottomHand().mMountain += leningrad * 10 * trickBottom;
				break;
			case 0:
				Conventions.Penalty penalty = mGame.conventions.penalty;
				// In mountain mode each hand pays for its tricks above the lowest count: with
				// tricks 1, 4, 5, bottom pays 0, left 3 × value × level and right 4 × value ×
				// level; a hand with zero tricks also earns pool.
				if (Conventions.Penalty.MOUNTAINS.contains(penalty)) {
					if (trickBottom == 0)
						result.bottomHand().mPool += penalty.value * raspasLevel;
					if (trickLeft == 0)
						result.leftHand().mPool += penalty.value * raspasLevel;
					if (trickRight == 0)
						result.rightHand().mPool += penalty.value * raspasLevel;
					result.bottomHand().mMountain += (trickBottom - Math.min(Math.min(trickLeft, trickRight), trickBottom)) * penalty.value * raspasLevel;
					result.leftHand().mMountain += (trickLeft - Math.min(Math.min(trickLeft, trickRight), trickBottom)) * penalty.value * raspasLevel;
					result.rightHand().mMountain += (trickRight - Math.min(Math.min(trickLeft, trickRight), trickBottom)) * penalty.value * raspasLevel;
				} else {
					addWhist(Player.Type.BOTTOM, trickBottom, trickLeft, trickRight);
					addWhist(Player.Type.LEFT, trickLeft, trickRight, trickBottom);
					addWhist(Player.Type.RIGHT, trickRight, trickBottom, trickLeft);
				}
				break;
			default:
				// Contract made: the declarer earns lvl × 2 pool, and n is the defenders'
				// shortfall against MinWT2. Unplayed deals below level 3 give the half-whister 4 ×
				// leningrad. A lone whister is credited with all defender tricks. With two
				// whisters each scores its own tricks, and a shortfall is charged only to the
				// right hand at levels above 2 without collectiveResponce; otherwise each is
				// charged its own MinWT1 shortfall, capped at n.
				if (remise <= 0) {
					result.bottomHand().mPool += lvl * 2;
					// недостача взяток у вистующих до минимально допустимого количества
					int n = (lvl == 5 && mGame.conventions.checkedOnly10) ? 0 : MinWT2[lvl] - (trickLeft + trickRight);
					if (!played) {
						if (lvl < 3) {
							if (Whist.HALF == whistLeft)
								result.leftHand().mWhistRight += leningrad * 4;
							else if (Whist.HALF == whistRight)
								result.rightHand().mWhistLeft += leningrad * 4;
						}
					} else if (Whist.WHIST != whistRight) {
						result.leftHand().mWhistRight += leningrad * 2 * (trickLeft + trickRight) * lvl;
						checkWhist(result.leftHand(), n);
					} else if (Whist.WHIST != whistLeft) {
						result.rightHand().mWhistLeft += leningrad * 2 * (trickLeft + trickRight) * lvl;
						checkWhist(result.rightHand(), n);
					} else {
						result.leftHand().mWhistRight += leningrad * 2 * trickLeft * lvl;
						result.rightHand().mWhistLeft += leningrad * 2 * trickRight * lvl;
						if (n > 0) {
							if (lvl > 2 && !mGame.conventions.collectiveResponce)
								checkWhist(result.rightHand(), n);
							else {
								checkWhist(result.leftHand(), Math.min(MinWT1[lvl] - trickLeft, n));
								checkWhist(result.rightHand(), Math.min(MinWT1[lvl] - trickRight, n));
							}
						}
					}
				} else {
					// Contract failed: with lvl 3, remise 2 and leningrad 1, the declarer's
					// mountain grows by 12, and the consolation n is 12 unless the Rostov style
					// fixes it at 10 or 15 per remise trick.
					result.bottomHand().mMountain += leningrad * 2 * lvl * remise;
					if (played) {
						int n = leningrad * 2 * remise * lvl;
						if (mGame.conventions.gameStyle == Conventions.GameStyle.ROSTOV) {
							switch (mGame.conventions.consolation) {
							case WHIST_10:
								n = remise * 10;
								break;
							case WHIST_15:
								n = remise * 15;
								break;
							default:
								break;
							}
						}
						// Two whisters each get their own tricks plus n. With a half-whist, the
						// full whister gets all tricks plus 2n. A gentleman whist shares all
						// tricks without the factor 2. Otherwise the lone whister gets all tricks
						// plus n and the passer gets only n.
						if (Whist.WHIST == whistLeft && Whist.WHIST == whistRight) {
							result.leftHand().mWhistRight += leningrad * 2 * trickLeft * lvl + n;
							result.rightHand().mWhistLeft += leningrad * 2 * trickRight * lvl + n;
						} else if (Whist.HALF == whistLeft || Whist.HALF == whistRight) {
							if (Whist.WHIST == whistLeft)
								result.leftHand().mWhistRight += leningrad * 2 * (trickLeft + trickRight) * lvl + n * 2;
							else if (Whist.WHIST == whistRight)
								result.rightHand().mWhistLeft += leningrad * 2 * (trickLeft + trickRight) * lvl + n * 2;
						} else if (mGame.conventions.gentlmanWhist) {
							result.leftHand().mWhistRight += leningrad * (trickLeft + trickRight) * lvl + n;
							result.rightHand().mWhistLeft += leningrad * (trickLeft + trickRight) * lvl + n;
						} else if (Whist.WHIST == whistLeft) {
							result.leftHand().mWhistRight += leningrad * 2 * (trickLeft + trickRight) * lvl + n;
							result.rightHand().mWhistLeft += n;
						} else if (Whist.WHIST == whistRight) {
							result.rightHand().mWhistLeft += leningrad * 2 * (trickLeft + trickRight) * lvl + n;
							result.leftHand().mWhistRight += n;
						}
					}
				}
			}
			// Rounding correction is applied in place to result before it is returned.
			Referee.this.calculatePrizePrim(result);
		}

	}

	/**
	 * подсчитать результат сдачи
	 * 
	 * @param contract
	 *            контракт
	 * @param whistLeft
	 *            вист левого игрока
	 * @param whistRight
	 *            вист правого игрока
	 * @param round
	 *            текущий круг
	 * @param trickBottom
	 *            количество взяток у разыгрывающего (отрицательное - без трёх)
	 * @param trickLeft
	 *            количество взяток у левого игрока
	 * @param trickRight
	 *            количество взяток у правого игрока
	 * @return расчёт сдачи
	 */
	public DealCost calculatePrim(Bid contract, Whist whistLeft, Whist whistRight, int round, int trickBottom, int trickLeft, int trickRight) {
		// Standalone entry that needs no played deal; CalculateScore uses it and can be called
		// with hypothetical numbers.
		CalculatePrim C = new CalculatePrim();
        C.run(contract, whistLeft, whistRight, round, trickBottom, trickLeft, trickRight);
		return C.result;
	}

	/**
	 * поиск самого младшего контракта, не ниже текущего, допустимого правилами на текущем этапе игры
	 * 
	 * @return самый младший контракт, не ниже текущего, допустимый правилами на текущем этапе игры, если такого контракта нет, то BID_NONE
	 */
	public Bid minimalContract() {
		Bid result;
		// Walks upward from the current contract itself and skips everything up to pass; in BID or
		// CONTRACT stage it returns the first bid that passes validBid or validContract, and in
		// any other stage it always returns BID_NONE.
		for (result = mGame.contract(); result.index <= Bid.LAST.index; result = result.next()) {
			if (result.index > Bid.BID_PASS.index) {
				switch (mGame.stage()) {
				case BID:
					if (validBid(result))
						return result;
					break;
				case CONTRACT:
					if (validContract(result))
						return result;
					break;
				default:
					break;
				}
			}
		}
		result = Bid.BID_NONE;
		return result;
	}

	/**
	 * проверка допустимости слова
	 * 
	 * @param bid
	 *            проверяемое слово
	 * @return правда, если bid - допустимое слово, иначе ложь
	 */
	public boolean validBid(Bid bid) {
		boolean result = false;
		Player currentPlayer = mGame.players.current();
		Bid currentBid = mGame.contract();
        // Pass is refused only to the declarer who has already spoken.
        if (bid == Bid.BID_PASS) {
            result = mPlayers.getDeclarer() != currentPlayer || currentPlayer.lastBid() == Bid.BID_NONE;
        } else {
            // A player who has passed may not bid again.
            result = currentPlayer.lastBid() != Bid.BID_PASS;
            if (result) {
                Collection<Bid> validContracts = validContracts();
                result = validContracts.contains(bid) && bid.index >= currentBid.index;
                Player topHand;
                // The top hand is hand1 unless hand1 has passed; only the top hand may repeat the
                // current bid, and never a misere.
                if (mPlayers.hand1().lastBid() == Bid.BID_PASS) {
                    topHand = mPlayers.hand2();
                } else {
                    topHand = mPlayers.hand1();
                }
                if (bid == currentBid && (currentPlayer != topHand || bid.isMisere())) {
                    result = false;
                }
                // Without jumpAllowed, only the first valid contract above the current one
                // survives (the current one stays only for the top hand). If that first contract
                // is an N no-trump, the N+1 spades is added back.
                if (result && bid.trickCount > 0 && !currentPlayer.jumpAllowed()) {
                    if (currentPlayer != topHand) {
                        validContracts.remove(currentBid);
                    }
                    for (Bid i : EnumSet.range(currentBid.next(), Bid.LAST)) {
                        if (validContracts.contains(i)) {
                            Collection<Bid> bidsToExlude = EnumSet.range(i.next(), Bid.LAST);
                            validContracts.removeAll(bidsToExlude);
                            switch (i) {
                            case BID_6_NO_TRUMP:
                                validContracts.add(Bid.BID_7_SPADES);
                                break;
                            case BID_7_NO_TRUMP:
                                validContracts.add(Bid.BID_8_SPADES);
                                break;
                            case BID_8_NO_TRUMP:
                                validContracts.add(Bid.BID_9_SPADES);
                                break;
                            case BID_9_NO_TRUMP:
                                validContracts.add(Bid.BID_10_SPADES);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    result = validContracts.contains(bid);
                }
            }
        }
		return result;
	}

	/**
	 * коллекция допустимых на текущем этапе слов
	 * 
	 * @return коллекция допустимых на текущем этапе слов
	 */
	public Collection<Bid> validBids() {
		// Tests every member of BIDS against validBid, so the result tracks the current player and
		// stage.
		Collection<Bid> result = EnumSet.noneOf(Bid.class);
		for (Bid i : Bid.BIDS)
			if (validBid(i))
				result.add(i);
		return result;
	}

	/**
	 * проверка допустимости контракта
	 * 
	 * @param contract
	 *            проверяемый контракт
	 * @return правда, если contract - допустимый контракт, иначе ложь
	 */
	public boolean validContract(Bid contract) {
		return validContracts().contains(contract);
	}

	/**
	 * коллекция допустимых на текущем этапе контрактов
	 * 
	 * @return коллекция допустимых на текущем этапе контрактов
	 */
	public Collection<Bid> validContracts() {
		Collection<Bid> result = EnumSet.copyOf(Bid.ORDINARY);
        result.add(Bid.BID_MISERE);
		Bid lastWord = mGame.players.current().lastBid();
		switch (lastWord) {
		// After a pass the set is empty; after a misere only miseres remain.
		case BID_PASS:
			result.clear();
			break;
		case BID_MISERE:
		case BID_MISERE_NW:
			result.retainAll(Bid.MISERES);
			break;
		default:
		    // Pass-round exits: round 1 removes level 6 unless NORMAL. In later rounds HARD
		    // removes 6, SPECIAL cycles by round % 3 (for example round 5 gives 2, which removes 6
		    // and 7), and other values remove 6 and 7.
		    switch (mGame.round()) {
			case 0: 
				break;
			case 1:
				if (mGame.conventions.raspasExit != Conventions.RaspasExit.NORMAL)
					result.removeAll(Bid.LEVEL_6);
				break;
			default:
				switch (mGame.conventions.raspasExit) {
				case NORMAL: 
					break;
				case HARD:
					result.removeAll(Bid.LEVEL_6);
					break;
				case SPECIAL:
					int step = mGame.round() % 3;
					if (step == 1)
						result.removeAll(Bid.LEVEL_6);
					else if (step == 2) {
						result.removeAll(Bid.LEVEL_6);
						result.removeAll(Bid.LEVEL_7);
					}
					break;
				default:
					result.removeAll(Bid.LEVEL_6);
					result.removeAll(Bid.LEVEL_7);
				}
			}
			// Misere is offered only as a player's first word.
			if (lastWord != Bid.BID_NONE)
				result.removeAll(Bid.MISERES);
			// lastWord now holds the contract, and this also governs the back-discard check below;
			// contracts from six spades up to just below it are removed.
			lastWord = mGame.contract();
			if (lastWord.index > Bid.BID_6_SPADES.index)
				result.removeAll(EnumSet.range(Bid.BID_6_SPADES, lastWord.prev()));
			if (Stage.CONTRACT == mGame.stage() && mGame.conventions.abandon3Allowed)
				result.add(Bid.BID_WITHOUT_3);
		}
		// Back discard is offered in CONTRACT stage unless the checked word is a pass.
		if (Stage.CONTRACT == mGame.stage() && lastWord != Bid.BID_PASS)
			result.add(Bid.BID_BACK_DISCARD);
		return result;
	}

	/**
	 * проверка допустимости сноса
	 * 
	 * @param discard
	 *            проверяемый набор
	 * @return правда, если discard - допустимый набор, иначе ложь
	 */
	public boolean validDiscard(CardSet discard) {
		// Needs exactly two cards, both taken from the current player's hand together with the
		// widow.
		return (discard != null) && (discard.count() == 2) && (CardSet.common(mGame.players.current().cards.clone().add(mGame.widow()), discard).count() == 2);
	}

	/**
	 * проверка допустимости вистовой пометки
	 * 
	 * @param whist
	 *            проверяемая пометка
	 * @return правда, если whist - допустимая пометка, иначе ложь
	 */
	public boolean validWhist(Whist whist) {
		return validWhists().contains(whist);
	}

	/**
	 * коллекция вистовых пометок, допустимых на текущем этапе
	 * 
	 * @return коллекция вистовых пометок, допустимых на текущем этапе
	 */
	public Collection<Whist> validWhists() {
		Collection<Whist> result = EnumSet.noneOf(Whist.class);
		// Outside WHIST stage, or when either defender's word is negative, no mark is allowed.
		// Otherwise I = L × 4 − 3 + R for L > 0, so L = 2 and R = 1 give 6, and L = 0 gives row 0.
		if (mGame.stage() == Stage.WHIST) {
			Player P = mGame.players.getDeclarer().left();
			int L = P.lastWhist().word;
			int R = P.partner().lastWhist().word;
			if (L >= 0 && R >= 0) {
				int I;
				if (L > 0)
					I = L * 4 - 3 + R;
				else
					I = 0;
				int K = (mGame.contract().isLow()) ? 0 : 1;
				Whist[] w = WhistTab[I][K];
				result.addAll(Arrays.asList(w));
				// Row 3 is emptied once three whist marks exist. In row 10, HALF is dropped unless
				// whistPassHalfAllowed is set, HALF is present and exactly two marks exist, in
				// which case only HALF and WHIST remain.
				if ((3 == I) && (mGame.state.whistCount() == 3))
					result.clear();
				else if (10 == I) {
					if (mGame.conventions.whistPassHalfAllowed && result.contains(Whist.HALF) && (mGame.state.whistCount() == 2)) {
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

	/**
	 * проверка допустимости хода игроком
	 * 
	 * @param turn
	 *            проверяемая карта
	 * @return правда, если turn - допустимый ход, иначе ложь
	 */
	public boolean validTurn(Card turn) {
		// A null card is always invalid; otherwise the current player's validCards decides.
		return (turn != null) && mGame.players.current().validCards().contains(turn);
	}
}
