/*
 * Turns the outcome of one deal into score entries. CalculatePrim takes the contract, the two
 * defenders' whist choices and the trick counts, and fills a DealCost with pool, mountain and
 * whist amounts for the declarer (BOTTOM) and the hands to its left and right. CalculatePrizePrim
 * then shifts one hand's mTotal by one, based on calcFTotal and getStat. CalculateScore reads
 * these inputs from a GameState, adds widow-card amounts and writes the DealCost into a DealScore.
 * Pool entries pass through AddPool, which can cap them at the game limit.
 */
package com.fendezo.core.game;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.ConstantCardSet;
import com.fendezo.core.cards.Rank;
import com.fendezo.core.game.interfaces.GamePlayer;
import com.fendezo.core.game.interfaces.GameState;

/**
 * Класс для подсчёта очков
 */
public final class ScoreUtils {

	/**
	 * Indexed by the contract level lvl (lvl is 1 to 5 on the path that reads them). MinWT2 is the
	 * defenders' combined trick quota and MinWT1 is the quota for each defender; at lvl 1 they are
	 * 4 and 2.
	 */
	static final int[] MinWT1 = { 0, 2, 1, 1, 1, 1 };
	static final int[] MinWT2 = { 0, 4, 2, 1, 1, 1 };

	/**
	 * Calls calcFTotal, then moves one hand's mTotal one step toward the sign of the shared
	 * stat.total.
	 */
	static class CalculatePrizePrim {
		private final DealCost mCost;
		private int total;

		public CalculatePrizePrim(DealCost Cost) {
			mCost = Cost;
		}

		/**
		 * Tests whether moving this hand's mTotal by one, in the direction run is about to use,
		 * leaves it less than 1 away from mFTotal. The direction comes from the sign of the field
		 * total.
		 */
		private boolean decLess1(PlayerType player) {
			DealCost.Score Res = mCost.hand(player);
			if (total >= 0)
				return Math.abs(Res.mFTotal - (Res.mTotal - 1)) < 1.0;
			else
				return Math.abs(Res.mFTotal - (Res.mTotal + 1)) < 1.0;
		}

		private void modify(PlayerType player) {
			if (total >= 0)
				mCost.hand(player).mTotal--;
			else
				mCost.hand(player).mTotal++;
		}

		public void run(Conventions Conv) {
			// total first carries the multiplier passed to calcFTotal (2 for LENINGRAD, else 1).
			// It must then be replaced by stat.total before decLess1 and modify read its sign.
			total = Conv.gameStyle == Conventions.GameStyle.LENINGRAD ? 2 : 1;
			mCost.calcFTotal(total);
			DealCost.PlayerStat stat = mCost.getStat();
			total = stat.total;
			// The candidate order is mid, max, min for a positive total and min, max, mid for a
			// negative one. The last candidate is changed even if its decLess1 check fails. A zero
			// total changes nothing.
			if (total > 0) {
				if (decLess1(stat.mid))
					modify(stat.mid);
				else if (decLess1(stat.max))
					modify(stat.max);
				else
					modify(stat.min);
			}
			if (total < 0)
				if (decLess1(stat.min))
					modify(stat.min);
				else if (decLess1(stat.max))
					modify(stat.max);
				else
					modify(stat.mid);
		}
	}

	/**
	 * Builds a fresh DealCost on each run. The fields below are set at the start of run and read
	 * by checkWhist and addWhist.
	 */
	static class CalculatePrim {

		public final DealCost result = new DealCost();
		private int leningrad;
		private int lvl;
		private int raspasLevel;
		private final Conventions Conv;

		public CalculatePrim(Conventions Conv) {
			this.Conv = Conv;
		}

		/**
		 * Mountain penalty for a defender who fell cnt tricks short; cnt of zero or less adds
		 * nothing. Example: leningrad 1, lvl 3, cnt 2 and responsibleWhist give 1*2*3*2 = 12.
		 */
		private void checkWhist(DealCost.Score Mark, int cnt) {
			if (cnt > 0) {
				Mark.mMountain += leningrad * cnt * lvl * (Conv.responsibleWhist ? 2 : 1);
			}
		}

		/**
		 * All-pass scoring when the penalty is not one of MOUNTAINS. tr1 is this player's tricks,
		 * tr2 its left neighbour's and tr3 its right neighbour's, which matches the argument order
		 * of the calls below.
		 */
		private void addWhist(PlayerType player, int tr1, int tr2, int tr3) {
			DealCost.Score mark = result.hand(player);
			int penalty = Conv.penalty.value;

			if (tr1 == 0)
				mark.mPool += raspasLevel * 1;
			// Only a player with strictly the fewest tricks writes whists, on both neighbours. If
			// tied for fewest with one neighbour, it writes half on the other, with integer
			// division. Example: tricks 1, 4, 5 at raspasLevel 1 give 4 and 5 times penalty.value.
			if (tr1 < tr2 && tr1 < tr3) {
				mark.mWhistLeft += tr2 * penalty * raspasLevel;
				mark.mWhistRight += tr3 * penalty * raspasLevel;
			} else if (tr1 < tr2 && tr1 == tr3)
				mark.mWhistLeft += tr2 * penalty * raspasLevel / 2;
			else if (tr1 < tr3 && tr1 == tr2)
				mark.mWhistRight += tr3 * penalty * raspasLevel / 2;
		}

		public void run(Bid bid, Whist whistLeft, Whist whistRight, int bidNumber, int bottomTricks, int leftTricks, int rightTricks) {
			boolean checked;

			leningrad = Conv.gameStyle == Conventions.GameStyle.LENINGRAD ? 2 : 1;
			raspasLevel = GameHelper.getAllPassesLevel(Conv.progression, bidNumber);

			// Normalises whists: stalingrad forces both defenders to WHIST on six spades, and
			// LIGHT or DARK count as WHIST from here on.
			if ((bid == Bid.BID_6_SPADES) && (Conv.stalingrad)) {
				whistLeft = Whist.WHIST;
				whistRight = Whist.WHIST;
			}
			if ((whistLeft == Whist.LIGHT) || (whistLeft == Whist.DARK))
				whistLeft = Whist.WHIST;
			if ((whistRight == Whist.LIGHT) || (whistRight == Whist.DARK))
				whistRight = Whist.WHIST;
			lvl = bid.customIntLevel();
			// At level 5 with checkedOnly10, a declarer facing no left whister and no defender
			// tricks is scored as taking 10.
			if (bottomTricks >= 0)
				if (leftTricks + rightTricks == 0)
					if (whistLeft != Whist.WHIST)
						if ((lvl == 5) && (Conv.checkedOnly10))
							bottomTricks = 10;
			// Checked means the deal counts as played out: tricks are known, and someone whisted,
			// or the bid is a misère or pass, or the level-5 checkedOnly10 rule applies. An
			// unchecked contract is scored as made.
			checked = (bottomTricks >= 0) && ((whistLeft == Whist.WHIST) || (whistRight == Whist.WHIST) ||
					Bid.MISERES_PASS.contains(bid) || ((lvl == 5) && (Conv.checkedOnly10)));
			int wistsRequired;
			// A negative trick count (CalculateScore passes -3 for BID_WITHOUT_3) is scored as
			// lvl-3 tricks with three undertricks.
			if (bottomTricks < 0) {
				bottomTricks = lvl - 3;
				wistsRequired = 3;
			} else if (checked)
				wistsRequired = Math.max(0, bid.trickCount - bottomTricks);
			else
				wistsRequired = 0;

			switch (lvl) {
				case -1:
					// Zero tricks earns 10 in the pool. Otherwise each trick costs 10 mountain,
					// doubled in LENINGRAD.
					if (bottomTricks == 0)
						result.bottomHand().mPool += 10;
					else
						result.bottomHand().mMountain += leningrad * 10 * bottomTricks;
					break;
				case 0:
					Conventions.Penalty penalty = Conv.penalty;
					// Each player with zero tricks gains pool. Each player's mountain grows by its
					// tricks above the lowest count of the three. Example: tricks 2, 3, 5 give
					// mountains 0, 1 and 3 times penalty.value * raspasLevel.
					if (Conventions.Penalty.MOUNTAINS.contains(penalty)) {
						if (bottomTricks == 0)
							result.bottomHand().mPool += penalty.value * raspasLevel;
						if (leftTricks == 0)
							result.leftHand().mPool += penalty.value * raspasLevel;
						if (rightTricks == 0)
							result.rightHand().mPool += penalty.value * raspasLevel;
						result.bottomHand().mMountain += (bottomTricks - Math.min(Math.min(leftTricks, rightTricks),
								bottomTricks)) * penalty.value * raspasLevel;
						result.leftHand().mMountain += (leftTricks - Math.min(Math.min(leftTricks, rightTricks),
								bottomTricks)) * penalty.value * raspasLevel;
						result.rightHand().mMountain += (rightTricks - Math.min(Math.min(leftTricks, rightTricks),
								bottomTricks)) * penalty.value * raspasLevel;
					} else {
						addWhist(PlayerType.BOTTOM, bottomTricks, leftTricks, rightTricks);
						addWhist(PlayerType.LEFT, leftTricks, rightTricks, bottomTricks);
						addWhist(PlayerType.RIGHT, rightTricks, bottomTricks, leftTricks);
					}
					break;
				default: {
					if (wistsRequired > 0) { // Играющий проиграл
						// Example: lvl 3, two undertricks and leningrad 1 add 12 mountain. By
						// default consolation equals this amount, and in ROSTOV it can become 10
						// or 15 per undertrick.
						result.bottomHand().mMountain += leningrad * 2 * lvl * wistsRequired;
						if (checked) {
							int consolation = leningrad * 2 * wistsRequired * lvl;
							if (Conv.gameStyle == Conventions.GameStyle.ROSTOV) switch (Conv.consolation) {
								case WHIST_10:
									consolation = wistsRequired * 10;
									break;
								case WHIST_15:
									consolation = wistsRequired * 15;
									break;
								default:
									break;
							}
							// mWhistRight of LEFT and mWhistLeft of RIGHT are whists written on
							// BOTTOM. A half-whist puts all defender tricks and double consolation
							// on the full whister. gentlmanWhist splits the tricks evenly, and a
							// lone whister gives the passer consolation only.
							if ((whistLeft == Whist.WHIST) && (whistRight == Whist.WHIST)) {
								result.leftHand().mWhistRight +=
										leningrad * 2 * leftTricks * lvl + consolation;
								result.rightHand().mWhistLeft +=
										leningrad * 2 * rightTricks * lvl + consolation;
							} else if ((whistLeft == Whist.HALF) || (whistRight == Whist.HALF)) {
								if (whistLeft == Whist.WHIST)
									result.leftHand().mWhistRight +=
											leningrad * 2 * (leftTricks + rightTricks) * lvl + 2 * consolation;
								else if (whistRight == Whist.WHIST)
									result.rightHand().mWhistLeft +=
											leningrad * 2 * (leftTricks + rightTricks) * lvl + 2 * consolation;
							} else if (Conv.gentlmanWhist) {
								result.leftHand().mWhistRight += leningrad * (leftTricks + rightTricks) * lvl + consolation;
								result.rightHand().mWhistLeft += leningrad * (leftTricks + rightTricks) * lvl + consolation;
							} else if (whistLeft == Whist.WHIST) {
								result.leftHand().mWhistRight += leningrad * 2 * (leftTricks + rightTricks) * lvl + consolation;
								result.rightHand().mWhistLeft += consolation;
							} else if (whistRight == Whist.WHIST) {
								result.rightHand().mWhistLeft += leningrad * 2 * (leftTricks + rightTricks) * lvl + consolation;
								result.leftHand().mWhistRight += consolation;
							}
						}
					} else { // Играющий сыграл
						result.bottomHand().mPool += lvl * 2;
						// The defenders' combined shortfall against MinWT2, or zero under the
						// level-5 checkedOnly10 rule. It can be negative, and checkWhist then
						// ignores it.
						int wist1Required = ((lvl == 5) && (Conv.checkedOnly10)) ? 0 : (MinWT2[lvl] - (leftTricks + rightTricks));
						if (!checked) {
							// In an unchecked deal below level 3, a half-whister earns a fixed 4
							// (8 in LENINGRAD).
							if (lvl < 3) {
								if (whistLeft == Whist.HALF)
									result.leftHand().mWhistRight += leningrad * 4;
								else if (whistRight == Whist.HALF)
									result.rightHand().mWhistLeft += leningrad * 4;
							}
						} else if (whistRight != Whist.WHIST) { // один из виструющих отказался
							result.leftHand().mWhistRight += leningrad * 2 * (leftTricks + rightTricks) * lvl;
							checkWhist(result.leftHand(), wist1Required);
						} else if (whistLeft != Whist.WHIST) {
							result.rightHand().mWhistLeft += leningrad * 2 * (leftTricks + rightTricks) * lvl;
							checkWhist(result.rightHand(), wist1Required);
						} else {
							result.leftHand().mWhistRight += leningrad * 2 * leftTricks * lvl;
							result.rightHand().mWhistLeft += leningrad * 2 * rightTricks * lvl;
							if (wist1Required > 0) {
								// At low levels or with collectiveResponce, each defender answers
								// for its own shortfall against MinWT1, capped by the combined
								// shortfall. Otherwise only the right defender pays.
								if (lvl <= 2 || Conv.collectiveResponce) {
									checkWhist(result.leftHand(), Math.min(MinWT1[lvl] - leftTricks, wist1Required));
									checkWhist(result.rightHand(), Math.min(MinWT1[lvl] - rightTricks, wist1Required));
								} else
									checkWhist(result.rightHand(), wist1Required);
							}
						}
					}
				}
				break;
			}
			// calcFTotal is applied to every result before it is returned. CalculateScore applies
			// it again after adding widow amounts.
			calculatePrizePrim(Conv, result);
		}
	}

	/**
	 * Maps one finished deal from a GameState onto a DealScore. mGameLimit and mRule only affect
	 * how pool points are written.
	 */
	static class CalculateScore {
		final Conventions mConventions;
		final int mGameLimit;
		final Rule mRule;

		class AddMaxOf {

			public final int Result;
			public final int remainder;

			/**
			 * Adds as much of value as fits below mGameLimit and keeps the rest. Example: limit
			 * 20, pool 16, value 10 give Result 4 and remainder 6.
			 */
			public AddMaxOf(DealScore.PlayerScore playerScore, int value) {
				Result = Math.max(0, Math.min(value, mGameLimit - (playerScore.getPool())));
				if (Result > 0) {
					playerScore.addPool(Result);
					value -= Result;
				}
				remainder = value;
			}
		}

		private void AddPool(DealScore.PlayerScore playerScore, int value) {
			// Outside LENINGRAD under Rule.STANDARD, pool above the limit spills into the
			// neighbours' pools. Each spilled point is worth 10 whists on that neighbour, and what
			// is left is taken off the player's own mountain. Otherwise the pool is added without
			// a cap.
			if (mConventions.gameStyle != Conventions.GameStyle.LENINGRAD && mRule == Rule.STANDARD) {
				int rem = new AddMaxOf(playerScore, value).remainder;
				if (rem > 0) {
					if (playerScore.left().getPool() >= playerScore.right().getPool()) {
						//запись пульки вистующему, у которого она больше
						AddMaxOf of = new AddMaxOf(playerScore.left(), rem);
						rem = of.remainder;
						playerScore.addWhistLeft(10 * of.Result);
						if (rem > 0) {
							AddMaxOf of1 = new AddMaxOf(playerScore.right(), rem);
							rem = of1.remainder;
							playerScore.addWhistRight(10 * of1.Result);
						}
					} else {
						AddMaxOf of = new AddMaxOf(playerScore.right(), rem);
						rem = of.remainder;
						playerScore.addWhistRight(10 * of.Result);
						if (rem > 0) {
							AddMaxOf of1 = new AddMaxOf(playerScore.left(), rem);
							rem = of1.remainder;
							playerScore.addWhistLeft(10 * of1.Result);
						}
					}
					if (rem > 0)
						playerScore.addMountain(-rem);
				}
			} else
				playerScore.addPool(value);
		}

		/**
		 * Copies mountain and whists only; pool goes through AddPool so the limit rule applies.
		 */
		private void setSc(DealScore.PlayerScore playerScore, PlayerType player) {
			DealCost.Score res = mCost.hand(player);
			playerScore.addMountain(res.mMountain);
			playerScore.addWhistLeft(res.mWhistLeft);
			playerScore.addWhistRight(res.mWhistRight);
		}

		private int trickResult;
		private DealCost mCost;
		private Card widowHigh, widowLow, widowTemp;

		public CalculateScore(Conventions conventions, int gameLimit, Rule rule) {
			mConventions = conventions;
			mGameLimit = gameLimit;
			mRule = rule;
		}

		public void run(GameState gs, DealScore score) {
			GamePlayer declarerPlayer = gs.getDeclarer();
			// With no declarer, the hand with the fewest tricks is scored as BOTTOM; ties keep the
			// earlier hand.
			if (declarerPlayer == null) {
				declarerPlayer = GameHelper.getHand1Player(gs);
				GamePlayer p2 = GameHelper.getHand2Player(gs), p3 = GameHelper.getHand3Player(gs);
				if (GameHelper.getTrickCount(p2) < GameHelper.getTrickCount(declarerPlayer))
					declarerPlayer = p2;
				if (GameHelper.getTrickCount(p3) < GameHelper.getTrickCount(declarerPlayer))
					declarerPlayer = p3;
			}
			trickResult = declarerPlayer.getState().getLastBid() == Bid.BID_WITHOUT_3 ? -3 :
					GameHelper.getTrickAccount(declarerPlayer);
			Bid bid = gs.getContract();
			if (bid == Bid.BID_NONE)
				bid = Bid.BID_PASS;
			Whist whistLeft = GameHelper.getLeft(declarerPlayer).getState().getLastWhist();
			Whist whistRight = GameHelper.getRight(declarerPlayer).getState().getLastWhist();
			// For a defence left with NONE, a remise makes both defenders WHIST; otherwise the
			// left one passes and the right one half-whists.
			if (!Bid.MISERES_PASS.contains(bid)) {
				if (GameHelper.getRemise(gs) > 0) {
					if (whistLeft == Whist.NONE)
						whistLeft = Whist.WHIST;
					if (whistRight == Whist.NONE)
						whistRight = Whist.WHIST;
				} else {
					if (whistLeft == Whist.NONE)
						whistLeft = Whist.PASS;
					if (whistRight == Whist.NONE)
						whistRight = Whist.HALF;
				}
			}
			mCost = calculatePrim(mConventions, bid, whistLeft, whistRight,
					gs.getDeal().roundNumber, trickResult,
					GameHelper.getTrickAccount(GameHelper.getLeft(declarerPlayer)),
					GameHelper.getTrickAccount(GameHelper.getRight(declarerPlayer)));
			// trickResult is reused here, after calculatePrim has read it, to hold the widow
			// bonus. The widow cards are ordered by rank index so that widowHigh holds the higher
			// one.
			if (Bid.ORDINARY.contains(gs.getContract()))
				if (mConventions.widowTrickPrice != Conventions.WidowTrickPrice.Wp0) {
					trickResult = 0;
					ConstantCardSet widow = gs.getDeal().widow;
					widowHigh = widow.top();
					widowLow = widow.bottom();
					if (widowHigh.rank.index < widowLow.rank.index) {
						widowTemp = widowLow;
						widowLow = widowHigh;
						widowHigh = widowTemp;
					}
					if (widowHigh.rank == Rank.ACE && widowLow.rank == Rank.ACE) {
						if (mConventions.twoAceTrick) trickResult = 3;
					} else if (widowHigh.rank == Rank.ACE && widowLow.rank == Rank.KING && widowHigh.suit == widowLow.suit) {
						if (mConventions.aceKingTrick) trickResult = 2;
					} else if (widowHigh.rank == Rank.ACE) {
						if (mConventions.aceTrick) trickResult = 1;
					} else if (widowHigh.rank == Rank.KING && widowLow.rank == Rank.QUEEN && widowHigh.suit == widowLow.suit) {
						if (mConventions.marriageTrick) trickResult = 1;
					}
					// Example: ace and king of one suit with aceKingTrick give 2. Under WpTrick
					// with a contract of trickCount 7 outside LENINGRAD, that becomes 2*2 = 4.
					if (mConventions.widowTrickPrice == Conventions.WidowTrickPrice.WpTrick) {
						switch (mConventions.gameStyle) {
							case LENINGRAD:
								trickResult *= (gs.getContract().trickCount - 5) * 2;
								break;
							default:
								trickResult *= (gs.getContract().trickCount - 5);
								break;
						}
					} else
						trickResult *= mConventions.widowTrickPrice.value;
					{
						// Each defender whists the bonus on the declarer, and the declarer's
						// mWidow records minus the sum of both.
						mCost.leftHand().mWhistRight += trickResult;
						mCost.rightHand().mWidow = trickResult;
						mCost.rightHand().mWhistLeft += trickResult;
						mCost.leftHand().mWidow = trickResult;
						mCost.bottomHand().mWidow = -2 * trickResult;
					}
				}
			calculatePrizePrim(mConventions, mCost);
			// The declarer's PlayerScore takes the BOTTOM entries, and its left() and right() take
			// LEFT and RIGHT. The declarer's pool overflow is placed before the defenders' own
			// pools are added.
			DealScore.PlayerScore playerScore = score.getPlayerScore(declarerPlayer.getType());
			setSc(playerScore, PlayerType.BOTTOM);
			setSc(playerScore.left(), PlayerType.LEFT);
			setSc(playerScore.right(), PlayerType.RIGHT);
			AddPool(playerScore, mCost.bottomHand().mPool);
			AddPool(playerScore.left(), mCost.leftHand().mPool);
			AddPool(playerScore.right(), mCost.rightHand().mPool);
		}
	}

	public static void calculatePrizePrim(Conventions Conv, DealCost Cost) {
		CalculatePrizePrim calc = new CalculatePrizePrim(Cost);
		calc.run(Conv);
	}

	/**
	 * Creates a DealScore when none is given and returns the one it filled.
	 */
	public static DealScore calculateScore(GameState gs, Conventions mConventions, int gameLimit, Rule rule, DealScore score) {
		if (score == null)
			score = new DealScore();
		CalculateScore calc = new CalculateScore(mConventions, gameLimit, rule);
		calc.run(gs, score);
		return score;
	}

	public static DealCost calculatePrim(Conventions Conv, Bid bid, Whist whistLeft, Whist whistRight, int bidNumber, int bottomTricks, int leftTricks, int rightTricks) {
		CalculatePrim calc = new CalculatePrim(Conv);
		calc.run(bid, whistLeft, whistRight, bidNumber, bottomTricks, leftTricks, rightTricks);
		return calc.result;
	}

	private ScoreUtils() {
	}
}
