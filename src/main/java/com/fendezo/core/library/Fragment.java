/*
 * Evaluates a player's hand for bidding and play, working from a snapshot of the player's cards
 * together with the game state, conventions and options taken from the player's context at
 * construction. Scores come from ScoreUtils rounded to thirds and are tabulated by bid level and
 * trick count in mDivd and mKoba. Suit strength is found by stepping through rows of a shared
 * threshold table, and a misère-style score is built suit by suit from those levels. Larger
 * routines are handed to helper objects in FragmentHelperClasses that receive this instance.
 * mPlayerCards changes only through replacePlayerCards.
 */
package com.fendezo.core.library;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Rank;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.Conventions;
import com.fendezo.core.game.GameHelper;
import com.fendezo.core.game.ScoreUtils;
import com.fendezo.core.game.interfaces.GameContext;
import com.fendezo.core.game.interfaces.GamePlayer;
import com.fendezo.core.game.interfaces.GameState;
import com.fendezo.core.game.interfaces.ProgressNotifier;

import java.util.EnumSet;
import java.util.Set;

public class Fragment {

	protected final CardSet mPlayerCards = new CardSet();
	public final CardSet Discard = new CardSet();
	protected final EnumSet<PlayerOption> mPlayerOptionSet = EnumSet.noneOf(PlayerOption.class);
	boolean FOnlyNoTrump;
	protected boolean PlayPhaseAnalysis;
	int mTrumpLength;
	protected final Conventions mConventions;
	protected final GameState mGameState;
	protected final GamePlayer mPlayer;
	protected final ProgressNotifier mProgressNotifier;
	protected int hand;
	/**
	 * Gives 6 in round 0 or with the NORMAL raspasExit. Past round 1 it gives 8 under STRONG and 6
	 * + round % 3 under SPECIAL, so round 4 gives 7 and round 5 gives 8. Every other case gives 7,
	 * including round 1 with a non-normal exit.
	 */
	protected final int MinBidLev()
	{
		return mGameState.getDeal().roundNumber == 0 || mConventions.raspasExit == Conventions.RaspasExit.NORMAL ? 6
			 : mGameState.getDeal().roundNumber <= 1 || mConventions.raspasExit != Conventions.RaspasExit.STRONG ? mGameState.getDeal().roundNumber <= 1 || mConventions.raspasExit != Conventions.RaspasExit.SPECIAL ? 7 : 6 + mGameState.getDeal().roundNumber % 3: 8;
	}

	/**
	 * Takes the bottom hand's total from calculatePrim and rounds it to the nearest third, for
	 * example 2.4 becomes round(7.2) / 3 = 2.333.
	 */
	protected final double dividend(Bid bid, Whist partnerWhist, Whist leadWhist, int tricks1, int tricks2, int tricks3) {
		double score = ScoreUtils.calculatePrim(mConventions, bid, partnerWhist, leadWhist, mGameState.getDeal().roundNumber, tricks1, tricks2, tricks3).bottomHand().mFTotal;
		return Math.round(score * 3.0) / 3.0;
	}

	/**
	 * Gives the suit of the partner's last non-pass bid, or the declarer's suit, when the partner
	 * bid above the minimum spades bid at the declarer's level. Gives Suit.NONE when the declarer
	 * bid no-trump, when the two suits are not equal or one index apart, or when the chosen suit
	 * is the contract trump.
	 */
	protected final Suit PartnerSuit()
	{
		Bid declarerBid = mGameState.getDeclarer().getState().getLastNoPassBid();
		Bid partnerBid = GameHelper.getPartner(mPlayer).getState().getLastNoPassBid();

		Suit suit = Suit.NONE;

		if (partnerBid.index > Bid.getOrdinal(MinBidLev(), Suit.SPADES).index
					&& partnerBid.level == declarerBid.level)
			{
				 CardSet playerCards = GameHelper.getCurrentCards(mPlayer);
				 Suit contractTrump = mGameState.getContract().trump;
				 Suit candidate = partnerBid.trump;
				 Suit declarerTrump = declarerBid.trump;
				 if (declarerTrump == Suit.NO_TRUMP) return suit;
				 int idf = declarerTrump.index - candidate.index;
				 if (idf != 0)
				 {
					 // With adjacent suits the declarer's suit is taken instead only when it is
					 // not trump and this player holds fewer than 5 of it, and either the
					 // partner's suit is trump or this player holds 5 or more of that.
					 if (idf != 1) return suit;
					 if (declarerTrump != contractTrump && playerCards.suitSize(declarerTrump) < 5)
					 {
						 if (candidate != contractTrump && playerCards.suitSize(candidate) < 5) return suit;
						 candidate = declarerTrump;
					 }
				 }
				 if (candidate != contractTrump)
					 suit = candidate;
			}

		return suit;
	}


	/**
	 * A null options set leaves mPlayerOptionSet empty. The hand index and the card snapshot are
	 * fixed here until replacePlayerCards is called again.
	 */
	public Fragment(GamePlayer player, Set<PlayerOption> options)
	{
		GameContext context = player.getGameContext();
		mConventions = context.getConventions();
		mGameState = context.getGameState();
		mPlayer = player;
		mProgressNotifier = context.getProgressNotifier();

		hand = GameHelper.getPlayerHand(player).index;
		replacePlayerCards();
		if (options != null)
			mPlayerOptionSet.addAll(options);
	}

	public final void replacePlayerCards()
	{
		mPlayerCards.replace(GameHelper.getCurrentCards(mPlayer));
	}

	/**
	 * Indexed by trick count 0..10 and filled by divid.
	 */
	final double[] mKoba = new double[11];
	/**
	 * Rows of 8 entries, one row per bound value, read by processSuitMax and processSuitMin.
	 */
	private final int[] thresholds = Consts.Z0;

	// Raises bound until every rank fits under the threshold row (8 entries per row) for that bound.
	protected final int processSuitMax(int[] value, int size, int bound)
	{
		// Gives the first key at or above bound whose row is at or above value[i] in every
		// position i < size. With size 0 it gives bound at once. size must not exceed 8, the width
		// of a row.
		int key = bound;
		int[] r = thresholds;

		outer:
		for (;; ++key)
		{
			int idx = key * 8;
			for (int i = 0; i < size; ++i)
			{
				if (value[i] > r[idx++])
				{
					continue outer;
				}
			}
			break outer;
		}

		return key;
	}

	// Raises bound until every rank is at least the threshold row (8 entries per row) for that bound.
	protected final int processSuitMin(int[] value, int size, int bound)
	{
		// Same row scan as processSuitMax but each value must be at or above its row entry. With
		// size 0 it gives bound unchanged.
		int key = bound;
		int[] r = thresholds;

		outer:
		for (;; ++key)
		{
			int idx = key * 8;
			for (int i = 0; i < size; ++i)
			{
				if (value[i] < r[idx++])
					continue outer;
			}
			break outer;
		}

		return key;
	}

	protected final Suit leadSuit(CardSet fact, CardSet trump, int suit)
	{
		return (new FragmentHelperClasses.LeadSuit(this, fact, trump, suit)).Result;
	}

	final FragmentHelperClasses.Divd mDivd = new FragmentHelperClasses.Divd();

	/**
	 * For each trick count 0..10 it stores a no-trump score at every level, then copies the
	 * level-6 entry into mKoba.
	 */
	protected final void divid()
	{
		for (int k = 0; k <= 10; k++)
		{
			for (int lev : Bid.LEVELS)
				mDivd.set(lev, k, dividendFor(lev, k));
			mKoba[k] = mDivd.get(6, k);
		}
		// Under the stalingrad convention, the mKoba entries for 7 to 10 tricks are replaced with
		// 6 no-trump scores under a whist lead.
		if (mConventions.stalingrad)
			for (int k = 7; k <= 10; k++) mKoba[k] = dividend(Bid.BID_6_NO_TRUMP, Whist.PASS, Whist.WHIST, k, 0, 10 - k);
	}

	/**
	 * Picks the lead whist from tricks against level. Below the level it is WHIST, except PASS at
	 * level 10 with checkedOnly10. Exactly at the level it is WHIST, except PASS at 10. Above the
	 * level, level 6 gives HALF, level 7 gives WHIST at 8 tricks and HALF beyond, level 8 gives
	 * WHIST at 9 tricks, and anything else stays PASS. For example, level 7 with 9 tricks gives
	 * HALF.
	 */
	private double dividendFor(int lev, int tricks)
	{
		Whist leadWhist = Whist.PASS;

		if (tricks < lev)	leadWhist = lev == 10 && mConventions.checkedOnly10 ? Whist.PASS : Whist.WHIST;
		else if (tricks == lev)		leadWhist = lev < 10 ? Whist.WHIST : Whist.PASS;
		else switch (lev)
		{
		case 6:
			leadWhist = Whist.HALF;
			break;
		case 7:
			leadWhist = tricks == 8 ? Whist.WHIST : Whist.HALF;
			break;
		case 8:
			if (tricks == 9) leadWhist = Whist.WHIST;
			break;
		}

		Bid b = Bid.getOrdinal(lev, Suit.NO_TRUMP);
		// The partner always passes, and the remaining 10 - tricks go to the third hand.
		return dividend(b, Whist.PASS, leadWhist, tricks, 0, 10 - tricks);
	}

	final double analyzeMisere(CardSet cards, final int[] vrist)
	{
		// Each row holds up to 8 ranks of one suit. Because listAsc is used, each row fills in
		// ascending rank order.
		int[][] scale = new int[4][8];
		int[] total = new int[4];
		for (Card card : cards.listAsc())
		{
			int suit = card.suit.index;
			scale[suit][total[suit]] = card.rank.index;
			total[suit]++;
		}

		double minRisk = 100.0;
		double score = 0.0;
		boolean lowSingleton = false;
		boolean highSingleton = false;
		double singletonRisk = 0.0;
		for (int suit = 0; suit <= 3; ++suit)
		{
			if (total[suit] > 0)
			{

				// The starting bound depends on suit length through Desc3[length - 1]. The
				// resulting level and vrist[suit] then select the suit's score.
				int r = processSuitMax(scale[suit], total[suit], Consts.Desc3[total[suit] - 1]);
				score += ConstsFloat.Z1[vrist[suit]][r];

				// Singleton handling depends on suits already scanned, since the flags set here
				// carry over to later suits.
				if (total[suit] == 1)
				{
					switch (Rank.fromIndex(scale[suit][0]))
					{
						case R_8:
						{
							// An 8 singleton adds vrist * 0.1 + 0.3, for example 0.5 when vrist is
							// 2, unless this is hand 0 or 1 with no earlier singleton.
							if (hand > 1 || lowSingleton || highSingleton)
								score += vrist[suit] * 0.1 + 0.3;
							double t = (vrist[suit] + 1.5) * 0.0001;
							if (t > singletonRisk)
								singletonRisk = t;
							lowSingleton = true;
							break;
						}

						case R_9:
						case R_10:
						case JACK:
						case QUEEN:
						case KING:
						case ACE:
							// A 9-or-higher singleton first or alone in hands 0 or 1 adds 0.3 only
							// after a low singleton. Otherwise its table score is replaced by a
							// flat 6.0.
							if (hand <= 1 && !highSingleton)
							{
								if (lowSingleton)
									score += 0.3;
							}
							else
							{
								score -= ConstsFloat.Z1[vrist[suit]][r];
								score += 6.0;
							}
							highSingleton = true;
							break;

						default:
							break;
					}
				}

				if (hand <= 1)
				{
					boolean risky = false;

					switch (total[suit])
					{
						case 1:
						{
							if (scale[suit][0] == Rank.R_7.index)
								minRisk = 0.0;
							else
								continue;
							break;
						}

						case 2:
						{
							if (scale[suit][1] == Rank.R_8.index)
								minRisk = 0.0;
							else
								risky = scale[suit][0] == Rank.R_7.index && scale[suit][1] == Rank.R_9.index;
							break;
						}

						case 3:
						{
							if (scale[suit][1] == Rank.R_8.index && scale[suit][2] <= Rank.R_10.index)
								minRisk = 0.0;
							else
								risky = (scale[suit][1] == Rank.R_8.index && scale[suit][2] == Rank.JACK.index) || (scale[suit][0] == Rank.R_7.index && scale[suit][1] == Rank.R_9.index && scale[suit][2] <= Rank.JACK.index);
							break;
						}

						case 4:
						{
							if (scale[suit][1] == Rank.R_8.index && ((scale[suit][2] <= Rank.R_10.index && scale[suit][3] <= Rank.QUEEN.index) || scale[suit][2] == Rank.KING.index || (vrist[suit] == 1 && scale[suit][2] == Rank.QUEEN.index) || vrist[suit] == 2))
								minRisk = 0.0;
							else
								risky = scale[suit][1] == Rank.R_8.index || (scale[suit][0] == Rank.R_7.index && scale[suit][1] == Rank.R_9.index);
							break;
						}

						case 5:
						{
							if ((scale[suit][1] == Rank.R_8.index && (scale[suit][2] <= Rank.R_10.index || vrist[suit] == 1)) || (scale[suit][0] == Rank.R_7.index && vrist[suit] == 2))
								minRisk = 0.0;
							else
								risky = scale[suit][1] == Rank.R_8.index || (scale[suit][0] == Rank.R_7.index && scale[suit][1] == Rank.R_9.index);
							break;
						}

						case 6:
						{
							if ((scale[suit][1] == Rank.R_8.index && vrist[suit] < 2) || (scale[suit][0] == Rank.R_7.index && vrist[suit] == 1))
								minRisk = 0.0;
							else
								risky = scale[suit][0] == Rank.R_7.index && scale[suit][1] == Rank.R_9.index;
							break;
						}

						case 7:
						{
							if (scale[suit][0] == Rank.R_7.index && vrist[suit] == 0)
								minRisk = 0.0;
							else
								continue;
							break;
						}

						default:
							continue;
					}
					if (risky)
					{
						double t = (total[suit] * 1.5 + vrist[suit]) * 0.0001;
						if (t < minRisk)
							minRisk = t;
					}
				}
			}
		}

		return score;
	}

	/**
	 * Each of the following methods builds a helper bound to this instance and runs it, so any
	 * result comes back through the arguments or this object's fields.
	 */
	final void analyze(CardSet cards, int[] vrist, FragmentHelperClasses.SuitTrickArrayDouble results)
	{
		(new FragmentHelperClasses.Analyze(this, cards, vrist, results)).run();
	}

	protected final void calcMisereDiscard(CardSet discard, double[] mCover, Card[][] discard2)
	{
		(new FragmentHelperClasses.CalcMisereDiscard(this, discard, mCover, discard2)).run();
	}

	protected final void calcDiscard(CardSet discard, FragmentHelperClasses.SuitTrickStatVariants suitAbilities, Card[][] discard2)
	{
		(new FragmentHelperClasses.CalcDiscard(this, discard, suitAbilities, discard2)).run();
	}

	final void ruff(Suit suit, int depth, int[][] ranks, int[] lengths, int[] counts, int[][] table, double[][] values)
	{
		(new FragmentHelperClasses.Ruff(this, suit, depth, ranks, lengths, counts, table, values)).run();
	}
}
