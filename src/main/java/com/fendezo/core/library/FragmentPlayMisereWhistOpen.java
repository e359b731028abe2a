/*
 * Picks a card from the hand S in a no-trump misere deal by testing guesses for the two cards the
 * hidden player set aside. Calculate resets the shared card sets from S0 and the initial second
 * hand, replays every finished trick to rebuild the remaining holdings, seat, void marks and trick
 * tallies, then fills E1, E2 and Hand0 from the trick in progress. If GoOn() allows, Select asks
 * GenerateSnosArray for up to ten candidate pairs in snoBuffer, scores every legal card of S
 * against each pair with LookOverMisere, narrows the choice and stores a card in Ee. The result
 * always comes from Rand().
 */
package com.fendezo.core.library;

import com.fendezo.core.base.Trick;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Rank;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.interfaces.GamePlayer;
import com.fendezo.core.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FragmentPlayMisereWhistOpen extends FragmentPlay {
	/**
	 * Second hand as given to Initiate; Calculate copies it into secondHand on each call and
	 * removes played cards only from the copy.
	 */
	final CardSet initialSecondHand = new CardSet();

	/**
	 * Seat of the hidden hand; Select uses it to index Hnd, and Hnd[3 - playerIndex] gets the
	 * second hand.
	 */
	int playerIndex;

	/**
	 * Cards already known to be set aside, copied into Fact[playerIndex] at the start of each
	 * Calculate.
	 */
	final CardSet KnownDiscard = new CardSet();

	final CardSet secondHand = new CardSet();

	/**
	 * Every card outside S0 and the initial second hand; it is built once per Calculate and played
	 * cards are never removed from it.
	 */
	final CardSet unseenCards = new CardSet();

	/**
	 * Low cards collected by concludeTrick below a card the hidden hand played; filterCandidates
	 * drops pairs that use them in its last pass.
	 */
	final CardSet hypotheticalCards = new CardSet();

	/**
	 * The hidden hand's lead in the first trick, or Card.NONE; pairs that contain it are dropped.
	 */
	Card firstMove;

	/**
	 * Ten candidate pairs, each [first card, second card]; a pair whose first card has a negative
	 * index counts as empty.
	 */
	final Card[][] snoCandidates = new Card[10][2];

	/**
	 * Scratch copy of the pairs used while filtering and shuffling; after GenerateSnosArray its
	 * first snoCount rows hold the pairs Select evaluates.
	 */
	final Card[][] snoBuffer = new Card[10][2];

	int snoCount;

	/**
	 * How many of the leading snoCount pairs kept a finite score; they come first because the
	 * scores are sorted ascending.
	 */
	int primarySnoCount;

	/**
	 * Lowest score of the sorted pairs; above 1.9, prioritize also intersects with later pairs.
	 */
	double MinValue;

	@Override
	protected void select() {
		new Select(this).run();
	}

	/**
	 * Per-call state for choosing a card: scores and tallies are indexed by the 32 card indices,
	 * and Test holds the cards still in the running.
	 */
	static final class Select {
		private int Max;
		private final CardSet OnDesk = new CardSet();
		private final CardSet Test = new CardSet();
		private final CardSet Winner = new CardSet();
		/**
		 * For each card, how many pairs gave it the top score in discardAndEvaluate; search breaks
		 * ties with it.
		 */
		private final int[] tallies = new int[32];
		/**
		 * Set when some pair leaves every test card with a zero score; it then skips the LKernel
		 * step in run.
		 */
		private boolean ClearSnos;
		private final int[][] scores = new int[10][32];
		private LookOverMisere lookOver;
		private final FragmentPlayMisereWhistOpen mFragment;

		public Select(FragmentPlayMisereWhistOpen fragment) {
			mFragment = fragment;
		}

		/**
		 * Assumes the pair is set aside, so its two cards are removed from the hidden hand before
		 * LookOverMisere is loaded with the three hands in seat order. It stores W[0] for each
		 * test card in row index of scores and gives one tally to every card that reaches the row
		 * maximum. The first argument to calculateCount is (7 - (Hand0 + playerIndex)) % 3; for
		 * example, Hand0 1 and playerIndex 2 give 4 % 3 = 1.
		 */
		private void discardAndEvaluate(int index) {
			mFragment.Discard.replace(mFragment.snoBuffer[index]);
			// Only seats 1 and 2 load cards; any other value clears lookOver instead.
			switch (mFragment.playerIndex) {
				case 1:
					lookOver.InitiateCards(
						mFragment.Hnd[1].without(mFragment.Discard),
						mFragment.Hnd[2],
						mFragment.S,
						Suit.NO_TRUMP
					);
					break;
				case 2:
					lookOver.InitiateCards(
						mFragment.Hnd[2].without(mFragment.Discard),
						mFragment.S,
						mFragment.Hnd[1],
						Suit.NO_TRUMP
					);
					break;
				default:
					lookOver.clear();
			}
			Max = -1;
			for (Card testCard : Test.listAsc()) {
				LookOver.Count count = lookOver.calculateCount(
					(7 - (mFragment.Hand0 + mFragment.playerIndex)) % 3,
					OnDesk.toLong(),
					LookOverUtils.newCardSet(testCard),
					new CardSet(mFragment.S, mFragment.Hnd[1], mFragment.Hnd[2]).remove(mFragment.Discard).toLong()
				);
				scores[index][testCard.index] = count.W[0];
				if (scores[index][testCard.index] > Max) {
					Max = scores[index][testCard.index];
				}
			}
			for (Card testCard : Test.listAsc()) {
				if (scores[index][testCard.index] == Max) {
					tallies[testCard.index]++;
				}
			}
			if (Max == 0) {
				ClearSnos = true;
			}
		}

		/**
		 * Finds the first row from listStart in which some test card scores above zero and reduces
		 * Test to those cards. When MinValue exceeds 1.9, it keeps intersecting with the positive
		 * cards of each later row, skipping any row that would empty the set. Among what is left,
		 * it keeps the cards with the highest score in that first row. If no row has a positive
		 * score, Test stays the same.
		 */
		private void prioritize(int listStart, int listEnd) {
			while (listStart <= listEnd) {
				CardSet set = new CardSet();
				for (Card testCard : Test.listAsc()) {
					if (scores[listStart][testCard.index] > 0) {
						set.add(testCard);
					}
				}
				if (set.isEmpty()) {
					listStart++;
				} else {
					if (mFragment.MinValue > 1.9) {
						for (int index = listStart + 1; index <= listEnd; index++) {
							CardSet bestCards = new CardSet();
							for (Card winner : set.listAsc()) {
								if (scores[index][winner.index] > 0) {
									bestCards.add(winner);
								}
							}
							if (!bestCards.isEmpty()) {
								set.replace(bestCards);
							}
						}
					}
					Max = 0;
					for (Card winner : set.listAsc()) {
						if (scores[listStart][winner.index] > Max) {
							Max = scores[listStart][winner.index];
						}
					}
					Test.clear();
					for (Card winner : set.listAsc()) {
						if (scores[listStart][winner.index] == Max) {
							Test.add(winner);
						}
					}
					// Cutting snoCount to primarySnoCount makes the second prioritize call in run
					// an empty range, so that call only acts when no primary row had a positive
					// card.
					mFragment.snoCount = mFragment.primarySnoCount;
					break;
				}
			}
		}

		/**
		 * Weights each suit by how the hidden hand's cards lie among all unplayed cards of that
		 * suit, ranks the suits from lowest weight, and stores in Ee the test card with the
		 * highest tally.
		 */
		private void search() {
			int[] cardIndices = new int[8];
			double[] suitWeights = new double[4];
			for (Suit suit : Suit.SUITS) {
				// S, the second hand and SX together hold every unplayed card, so cardIndices
				// gives the ascending positions of the hidden hand's cards within its suit.
				Card[] cardList = new CardSet(mFragment.SX, mFragment.S, mFragment.secondHand).listAsc(suit);
				int collectedIndex = 0;
				int currentIndex = 0;
				for (Card card : cardList) {
					if (mFragment.SX.contains(card)) {
						cardIndices[collectedIndex] = currentIndex;
						collectedIndex++;
					}
					currentIndex++;
				}
				suitWeights[suit.index] = 100;
				// A weight other than 100 is set only if the hidden hand holds two or more cards
				// in the suit, one of them the lowest unplayed card. Example with three cards at
				// positions 0, 4 and 6: (4 - 2) + 0.5 + (6 - 4 - 1) * 0.5 = 3.
				if ((collectedIndex >= 2) && (cardIndices[0] <= 0)) {
					switch (collectedIndex) {
						case 2:
							if (cardIndices[1] > 2) {
								suitWeights[suit.index] = cardIndices[1] - 2;
							}
							break;
						case 3:
							if (cardIndices[1] > 2) {
								suitWeights[suit.index] = (cardIndices[1] - 2) + 0.5 + ((cardIndices[2] - cardIndices[1]) - 1) * 0.5;
							} else if (cardIndices[2] > 4) {
								suitWeights[suit.index] = (cardIndices[2] - 4) + 0.5;
							}
							break;
						default: // 4 or more
							if (cardIndices[1] > 2) {
								suitWeights[suit.index] = (cardIndices[1] - 2) + 1 + ((cardIndices[2] - cardIndices[1]) - 1) * 0.5 + ((cardIndices[3] - cardIndices[2]) - 1) * 0.5;
							} else if (cardIndices[2] > 4) {
								suitWeights[suit.index] = (cardIndices[2] - 4) + 1 + ((cardIndices[3] - cardIndices[2]) - 1) * 0.5;
							} else if (cardIndices[3] > 6) {
								suitWeights[suit.index] = 50;
							}
							break;
					}
				}
			}

			// Selection by smallest weight, where a tie keeps the earlier suit in Suit.SUITS. A
			// chosen suit is set to Integer.MAX_VALUE, and the strict comparison then stops it
			// being picked again.
			Suit[] rankedSuits = new Suit[4];
			for (int i = 0; i <= 3; i++) {
				double minValue = Integer.MAX_VALUE;
				for (Suit suit : Suit.SUITS) {
					if (suitWeights[suit.index] < minValue) {
						minValue = suitWeights[suit.index];
						rankedSuits[i] = suit;
					}
				}
				suitWeights[rankedSuits[i].index] = Integer.MAX_VALUE;
			}
			Max = -1;
			// When leading or following suit, suits are scanned from lowest weight and cards from
			// lowest rank; otherwise the order is reversed. The strict comparison keeps the first
			// card in scan order among equal tallies.
			if ((mFragment.Hand0 == 1) || (Test.suitSize(mFragment.Sut) != 0)) {
				for (int si = 0; si <= 3; si++) {
					for (Card card : Test.listAsc(rankedSuits[si])) {
						if (tallies[card.index] > Max) {
							Max = tallies[card.index];
							mFragment.Ee = card;
						}
					}
				}
			} else {
				for (int si = 3; si >= 0; si--) {
					for (Card card : Test.listDesc(rankedSuits[si])) {
						if (tallies[card.index] > Max) {
							Max = tallies[card.index];
							mFragment.Ee = card;
						}
					}
				}
			}
		}

		public void run() {
			ArrayUtils.fill(tallies, 0);
			// The hidden hand stands for every card outside S and the second hand, so set-aside
			// cards are still in it at this point.
			mFragment.Hnd[mFragment.playerIndex].replace(mFragment.SX);
			mFragment.Hnd[3 - mFragment.playerIndex].replace(mFragment.secondHand);
			switch (mFragment.Hand0) {
				case 1:
					OnDesk.clear();
					Test.replace(mFragment.S);
					break;
				case 2:
					// concludeTrick has already removed the desk cards from SX and secondHand, so
					// they are added back to their owners' hands before the search.
					mFragment.Hnd[2].add(mFragment.E1);
					OnDesk.replace(mFragment.E1);
					// Test is the cards of S in the led suit, or all of S when S has none of that
					// suit.
					Test.replace(mFragment.Sut).retain(mFragment.S);
					if (Test.isEmpty()) {
						Test.replace(mFragment.S);
					}
					break;
				case 3:
					mFragment.Hnd[1].add(mFragment.E1);
					mFragment.Hnd[2].add(mFragment.E2);
					OnDesk.replace(mFragment.E1, mFragment.E2);
					Test.replace(mFragment.Sut).retain(mFragment.S);
					if (Test.isEmpty()) {
						Test.replace(mFragment.S);
					}
			}
			mFragment.GenerateSnosArray();
			ClearSnos = false;
			// Обработка кандидатов на снос
			lookOver = new LookOverMisere(mFragment.mProgressNotifier);
			for (int index = 0; index < mFragment.snoCount; index++) {
				discardAndEvaluate(index);
				if (mFragment.mProgressNotifier != null) {
					// Reports 0 before the first pair, and never reaches 100 inside the loop.
					mFragment.mProgressNotifier.onProgress(index * 100 / mFragment.snoCount);
				}
			}
			lookOver = null;
			// Приоритезация выброса из первичных снюков
			prioritize(0, mFragment.primarySnoCount - 1);
			// Приоритезация выброса из остальных вторичных снюков
			mFragment.MinValue = Integer.MAX_VALUE;
			prioritize(mFragment.primarySnoCount, mFragment.snoCount - 1);
			if ((mFragment.snoCount > 1) && !ClearSnos) {
				// Fact cards are taken out of the hidden hand only while LKernel is built, then
				// put back.
				mFragment.Hnd[mFragment.playerIndex].remove(mFragment.Fact[mFragment.playerIndex]);
				LKernel lkernel = new LKernel(
					mFragment.Kz,
					mFragment.playerIndex,
					mFragment.E1,
					mFragment.E2,
					mFragment.S,
					mFragment.Hnd[1],
					mFragment.Hnd[2],
					true
				);
				mFragment.Hnd[mFragment.playerIndex].add(mFragment.Fact[mFragment.playerIndex]);
				Max = -1;
				for (int index = 0; index <= 31; index++) {
					if (lkernel.TValue[index] > Max) {
						Max = lkernel.TValue[index];
					}
				}
				Winner.clear();
				for (Card card : Card.CARDS) {
					if (lkernel.TValue[card.index] == Max) {
						Winner.add(card);
					}
				}
				// Test keeps the LKernel winners it shares with them; if it shares none, it
				// switches to the winners only when their value is positive.
				if (!CardSet.common(Winner, Test).isEmpty()) {
					Test.retain(Winner);
				} else {
					if (Max > 0) {
						Test.replace(Winner);
					}
				}
			}
			search();
		}
	}

	void GenerateSnosArray() {
		new GenerateSnosArray(this).run();
	}

	/**
	 * Builds snoBuffer, snoCount and primarySnoCount for Select. Scores come from
	 * calcMisereDiscard, and the pairs are rebuilt from the top cards of each suit of the hidden
	 * hand.
	 */
	static final class GenerateSnosArray {
		private int candidateCount;
		private Card firstCandidate;
		private final FragmentPlayMisereWhistOpen mFragment;
		private final List<Suit.SuitSet> suitSets = new ArrayList<Suit.SuitSet>(10);

		/**
		 * When a single card of the pair is known, each pair is made to contain it. The known card
		 * replaces the pair card of its own suit, or the pair is emptied if neither card shares
		 * that suit. Example: a known card in suit X turns the pair (top of Y, top of X) into (top
		 * of Y, known card).
		 */
		private void addSnos(Card card, Card snoCard, int snosIndex) {
			mFragment.snoCandidates[snosIndex][0] = card;
			mFragment.snoCandidates[snosIndex][1] = snoCard;
			if (candidateCount != 0) {
				if (card != firstCandidate) {
					if (snoCard.suit == firstCandidate.suit) {
						mFragment.snoCandidates[snosIndex][1] = firstCandidate;
					} else if (card.suit == firstCandidate.suit) {
						mFragment.snoCandidates[snosIndex][0] = firstCandidate;
					} else {
						mFragment.snoCandidates[snosIndex][0] = Card.NONE;
					}
				}
			}
		}

		/**
		 * Collects critical cards from suits whose lowest unseen card is a 7, together with the
		 * short climb of low unseen cards above it. Removal then runs in passes of growing reach:
		 * both cards critical, either card critical, both hidden, either hidden, and then
		 * hypothetical. A later pass that would leave no pair is dropped and stops the loop. Pass
		 * 0 is kept even when it empties everything.
		 */
		private void filterCandidates(boolean useHypothetical) {
			CardSet criticalCards = new CardSet();
			CardSet hiddenStrength = new CardSet();
			for (Suit suit : Suit.SUITS) {
				Card minCard = mFragment.unseenCards.bottom(suit);
				if (minCard.rank == Rank.R_7) {
					criticalCards.add(minCard);
					if (mFragment.unseenCards.suitSizeIsBetween(suit, 5, 8)) {
						criticalCards.add(mFragment.unseenCards.extract(suit));
					}
					Card topCard = mFragment.unseenCards.suitMinOver(suit, minCard);
					if (topCard.rank.index <= Rank.R_9.index) {
						criticalCards.add(topCard);
						Card midCard = mFragment.unseenCards.suitMinOver(suit, topCard);
						if (midCard.rank.index <= Rank.JACK.index) {
							criticalCards.add(midCard);
							Card finalCard = mFragment.unseenCards.suitMinOver(suit, midCard);
							if (finalCard.rank.index <= Rank.KING.index) {
								criticalCards.add(finalCard);
							} else {
								hiddenStrength.add(finalCard);
							}
						}
					}
				}
			}
			ArrayUtils.copy(mFragment.snoBuffer, mFragment.snoCandidates);
			for (int index = 0; index <= 4; index++) {
				int vacantCount = 0;
				for (int i = 0; i <= 9; i++) {
					if (mFragment.snoCandidates[i][0].index >= 0) {
						Card leftCard = mFragment.snoCandidates[i][0];
						Card rightCard = mFragment.snoCandidates[i][1];
						boolean isInvalid = false;
						switch (index) {
							case 0:
								isInvalid = criticalCards.contains(leftCard) && criticalCards.contains(rightCard);
								break;
							case 1:
								isInvalid = criticalCards.contains(leftCard) || criticalCards.contains(rightCard);
								break;
							case 2:
								isInvalid = hiddenStrength.contains(leftCard) && hiddenStrength.contains(rightCard);
								break;
							case 3:
								isInvalid = hiddenStrength.contains(leftCard) || hiddenStrength.contains(rightCard);
								break;
							case 4:
								isInvalid = useHypothetical && (mFragment.hypotheticalCards.contains(leftCard) || mFragment.hypotheticalCards.contains(rightCard));
								break;
						}
						if (isInvalid) {
							mFragment.snoBuffer[i][0] = Card.NONE;
						} else {
							vacantCount++;
						}
					}
				}
				if (vacantCount != 0) {
					ArrayUtils.copy(mFragment.snoCandidates, mFragment.snoBuffer);
				} else {
					if (index == 0) {
						ArrayUtils.copy(mFragment.snoCandidates, mFragment.snoBuffer);
					}
					break;
				}
			}
		}

		/**
		 * Records for pair index the suits in which the unseen cards left after removing the pair,
		 * and the first lead if it tops its suit, meet a size-based test. For example, two cards 8
		 * and Q with two unseen cards in the suit are not weak, so the suit is added.
		 */
		private void analyseSuits(int index) {
			CardSet suitCandidates = mFragment.unseenCards.without(mFragment.snoCandidates[index]);
			if (mFragment.firstMove.index >= 0 && suitCandidates.top(mFragment.firstMove.suit) == mFragment.firstMove) {
				suitCandidates.remove(mFragment.firstMove);
			}
			for (Suit suit : Suit.SUITS) {
				Card minCard = suitCandidates.bottom(suit);
				Card topCard = suitCandidates.suitMinOver(suit, minCard);
				Card midCard = suitCandidates.suitMinOver(suit, topCard);
				switch (suitCandidates.suitSize(suit)) {
					case 1:
						if (minCard.rank.index > Rank.R_8.index) {
							suitSets.get(index).add(suit);
						}
						break;
					case 2:
						// Two cards count as weak when the lower is a 7 and the upper is at most a
						// 10, or the unseen suit has four or more cards. They also count as weak
						// when the cards are 8 and at most 10 and the unseen suit has exactly two
						// cards.
						boolean isWeak = ((minCard.rank == Rank.R_7) && ((topCard.rank.index <= Rank.R_10.index) || (mFragment.unseenCards.suitSize(suit) >= 4))) ||
								((minCard.rank == Rank.R_8) && (topCard.rank.index <= Rank.R_10.index) && (mFragment.unseenCards.suitSize(suit) == 2));
						if (!isWeak) {
							suitSets.get(index).add(suit);
						}
						break;
					case 3:
						// With 7, 10 and J the exception fails and the suit is weak, while 7, J
						// and K with three unseen cards is not weak. unseenCards still counts the
						// pair's cards.
						isWeak = (minCard.rank == Rank.R_7) && !((mFragment.unseenCards.suitSize(suit) < 4) && ((topCard.rank.index > Rank.R_9.index) || (midCard.rank.index > Rank.QUEEN.index)) && ((topCard.rank != Rank.R_10) || (midCard.rank != Rank.JACK)));
						if (!isWeak) {
							suitSets.get(index).add(suit);
						}
						break;
					case 4:
					case 5:
					case 6:
					case 7:
						if (minCard.rank.index > Rank.R_7.index) {
							suitSets.get(index).add(suit);
						}
						break;
				}
			}
		}

		public GenerateSnosArray(FragmentPlayMisereWhistOpen fragment) {
			for (int i = 0; i < 10; i++) {
				suitSets.add(new Suit.SuitSet());
			}
			mFragment = fragment;
		}

		public void run() {
			int originalTurnKz = mFragment.hand;
			// Rotates hand to the hidden seat's view for calcMisereDiscard and restores it
			// afterwards; for example, hand 3 and playerIndex 2 give (3 + 2 - 1) % 3 + 1 = 2.
			mFragment.hand = (mFragment.hand + mFragment.playerIndex - 1) % 3 + 1;
			mFragment.PlayPhaseAnalysis = true;
			double[] scores = new double[10];
			mFragment.calcMisereDiscard(mFragment.unseenCards, scores, mFragment.snoCandidates);
			mFragment.hand = originalTurnKz;
			for (int index = 0; index <= 9; index++) {
				// A score of exactly 100 marks a pair as unusable here.
				if ((scores[index] == 100) || (mFragment.snoCandidates[index][0] == mFragment.firstMove) || (mFragment.snoCandidates[index][1] == mFragment.firstMove)) {
					mFragment.snoCandidates[index][0] = Card.NONE;
				}
			}
			filterCandidates(false);
			boolean[] suitFallbacks = new boolean[10];
			for (int i = 0; i <= 9; i++) {
				suitSets.get(i).clear();
				if (mFragment.snoCandidates[i][0].index >= 0) {
					analyseSuits(i);
				}
				suitFallbacks[i] = suitSets.get(i).isEmpty();
			}
			for (int i = 1; i <= 9; i++) {
				suitSets.get(0).add(suitSets.get(i));
			}
			int matchCount = 0;
			for (Suit suit : Suit.SUITS) {
				if (suitSets.get(0).contains(suit)) {
					matchCount++;
				}
			}
			// If the union of all pairs' suits is one suit, no pair loses its score. Otherwise
			// each pair whose own suit set is non-empty gets Integer.MAX_VALUE and becomes
			// secondary.
			if (matchCount == 1) {
				for (int i = 0; i <= 9; i++) {
					suitFallbacks[i] = true;
				}
			}
			for (int i = 0; i <= 9; i++) {
				if (!suitFallbacks[i]) {
					scores[i] = Integer.MAX_VALUE;
				}
			}
			// Every pair is cleared and rebuilt below, while scores stays at the same slot
			// positions.
			for (int i = 0; i <= 9; i++) {
				mFragment.snoCandidates[i][0] = Card.NONE;
			}
			candidateCount = 0;
			for (Card card : mFragment.Fact[mFragment.playerIndex].listAsc()) {
				mFragment.snoBuffer[0][candidateCount++] = card;
			}
			// Two cards in Fact fix the pair, so it is the only candidate.
			if (candidateCount == 2) {
				mFragment.primarySnoCount = 1;
				mFragment.snoCount = 1;
				return;
			}
			firstCandidate = mFragment.snoBuffer[0][0];
			int snosIndex = 0;
			// Slots are filled per suit in turn: first the suit's top two cards, then its top card
			// with each following suit's top card. The skip of 4 - suit.index slots keeps later
			// suits at their usual offsets across the ten slots.
			for (Suit suit : Suit.SUITS) {
				if (mFragment.SX.suitSize(suit) > 0) {
					Card[] cards = mFragment.SX.listDesc(suit);
					if (cards.length > 1) {
						addSnos(cards[0], cards[1], snosIndex);
					}
					snosIndex++;
					for (Suit otherSuit : Suit.rangeOfSuits(suit.nextTrump())) {
						Card[] otherCards = mFragment.SX.listDesc(otherSuit);
						if (otherCards.length > 0) {
							addSnos(cards[0], otherCards[0], snosIndex);
						}
						snosIndex++;
					}
				} else {
					snosIndex += 4 - suit.index;
				}
			}
			filterCandidates(true);
			// Exchange sort by ascending score that moves each pair with its score.
			for (int i = 0; i <= 8; i++) {
				for (int j = i + 1; j <= 9; j++) {
					if (scores[j] < scores[i]) {
						ArrayUtils.exchange(mFragment.snoCandidates, i, j);
						ArrayUtils.exchange(scores, i, j);
					}
				}
			}
			mFragment.MinValue = scores[0];
			int tieCount = 0;
			// A run of equal scores ends at i, covering i - tieCount through i, and is shuffled by
			// drawing from snoBuffer. Seeding from unseenCards repeats the same order for the same
			// deal. Example: scores 1, 2, 2, 2, 5 give a run of slots 1 to 3.
			for (int i = 1; i <= 9; i++) {
				if (scores[i] == scores[i - 1]) {
					tieCount++;
					if ((i == 9) || (scores[i] != scores[i + 1])) {
						for (int j = 0; j <= tieCount; j++) {
							ArrayUtils.copy(mFragment.snoBuffer[j], mFragment.snoCandidates[i - tieCount + j]);
						}
						mFragment.mRandomProducer.setRandomSeed(mFragment.unseenCards.toLong());
						while (tieCount >= 0) {
							int swapIndex = mFragment.mRandomProducer.getNextRandom(tieCount + 1);
							ArrayUtils.copy(mFragment.snoCandidates[i - tieCount], mFragment.snoBuffer[swapIndex]);
							while (swapIndex < tieCount) {
								ArrayUtils.copy(mFragment.snoBuffer[swapIndex], mFragment.snoBuffer[swapIndex + 1]);
								swapIndex++;
							}
							tieCount--;
						}
						tieCount = 0;
					}
				}
			}
			mFragment.primarySnoCount = 0;
			mFragment.snoCount = 0;
			// Non-empty pairs are packed to the front of snoBuffer, with finite-score pairs first
			// because of the sort.
			for (int i = 0; i <= 9; i++) {
				if (mFragment.snoCandidates[i][0].index >= 0) {
					ArrayUtils.copy(mFragment.snoBuffer[mFragment.snoCount], mFragment.snoCandidates[i]);
					if (scores[i] < Integer.MAX_VALUE) {
						mFragment.primarySnoCount++;
					}
					mFragment.snoCount++;
				}
			}
			if (mFragment.primarySnoCount == 0) {
				mFragment.primarySnoCount = mFragment.snoCount;
			}
		}
	}

	public FragmentPlayMisereWhistOpen(GamePlayer theOptions, Set<PlayerOption> theAllOptions, PlayerSpeed theSpeed, List<Trick> theTricks) {
		super(theOptions, theAllOptions, theSpeed, theTricks);
	}

	public Card calculate(Trick theChosenTrick) {
		return new Calculate(this, theChosenTrick).result;
	}

	private static final class Calculate {
		public final Card result;
		private final FragmentPlayMisereWhistOpen mFragment;

		/**
		 * Applies the first move cards of a trick to the shared state and, for a full trick,
		 * credits the winner in Trk.
		 */
		private void concludeTrick(Trick trick, int move) {
			mFragment.Sut = trick.turn1().suit;
			for (int turn = 1; turn <= move; turn++) {
				// The first card from the unseen hand either becomes firstMove, when it leads the
				// first trick, or starts a walk down its suit. The walk stops at the first lower
				// unseen card that compareTo puts two or more away. Unseen cards from the suit's
				// first card up to that stopping card become hypothetical.
				if (mFragment.unseenCards.contains(trick.turn(turn))) {
					if ((turn == 1) && mFragment.S.equals(mFragment.S0)) {
						mFragment.firstMove = trick.turn1();
						break;
					}
					Card card = trick.turn(turn);
					Suit suit = card.suit;
					Card lowerCard;
					// walk down the suit while the cards stay adjacent
					while (true) {
						lowerCard = mFragment.unseenCards.suitMaxUnder(suit, card);
						if (lowerCard.isDummyCard || card.compareTo(lowerCard) >= 2) {
							break;
						}
						card = lowerCard;
					}
					if (lowerCard.isValidCard) {
						mFragment.hypotheticalCards.add(CardSet.common(mFragment.unseenCards, CardSet.range(suit.firstCard(), lowerCard)));
					}
					break;
				}
			}

			for (int index = 1; index <= move; index++) {
				mFragment.SX.remove(trick.turn(index));
				mFragment.secondHand.remove(trick.turn(index));
			}
			for (int index = 1; index <= move; index++) {
				// The turn that played from S0 sets Hand0. For an unfinished trick no such card is
				// present, so the value already set in the constructor stays.
				if (mFragment.S0.contains(trick.turn(index))) {
					mFragment.Hand0 = index;
					mFragment.S.remove(trick.turn(index));
					break;
				}
			}
			for (int index = 1; index <= move; index++) {
				if (trick.turn(index).suit != mFragment.Sut) {
					// Seat relative to Hand0; for example, Hand0 2 with index 1 gives (1 - 2 + 3)
					// % 3 = 2.
					int i = (index - mFragment.Hand0 + 3) % 3;
					mFragment.Fact[i].add(mFragment.Sut);
				}
			}
			if (move == 3) {
				// If turn 1 beats neither other card, the better of turns 2 and 3 takes the trick.
				if (mFragment.More(trick.turn1(), trick.turn2()) && mFragment.More(trick.turn1(), trick.turn3())) {
					mFragment.Trk[(7 - (mFragment.Hand0 + mFragment.playerIndex)) % 3]++;
				} else {
					if (mFragment.More(trick.turn2(), trick.turn3())) {
						mFragment.Trk[(5 - (mFragment.Hand0 + mFragment.playerIndex)) % 3]++;
					} else {
						mFragment.Trk[(6 - (mFragment.Hand0 + mFragment.playerIndex)) % 3]++;
					}
				}
			}
		}

		public Calculate(FragmentPlayMisereWhistOpen fragment, Trick chosenTrick) {
			mFragment = fragment;
			mFragment.Kz = Suit.NO_TRUMP;
			// All per-deal state is rebuilt from S0, initialSecondHand and KnownDiscard, so
			// repeated calls do not build on one another.
			mFragment.unseenCards.replace(CardSet.ALL).remove(mFragment.S0, mFragment.initialSecondHand);
			mFragment.firstMove = Card.NONE;
			mFragment.hypotheticalCards.clear();
			mFragment.S.replace(mFragment.S0);
			mFragment.secondHand.replace(mFragment.initialSecondHand);
			mFragment.SX.replace(CardSet.ALL).remove(mFragment.S, mFragment.secondHand);
			ArrayUtils.fill(mFragment.Trk, 0);
			mFragment.Fact[mFragment.playerIndex].replace(mFragment.KnownDiscard);
			for (int index = 0; index < mFragment.TT.size(); index++) {
				concludeTrick(mFragment.TT.get(index), 3);
			}
			// Each finished trick takes one card from every hand of ten.
			mFragment.N0 = 10 - mFragment.TT.size();
			mFragment.E1 = chosenTrick.turn1();
			mFragment.E2 = chosenTrick.turn2();
			if (mFragment.E1 == Card.NONE) {
				mFragment.Hand0 = 1;
			} else {
				if (mFragment.E2 == Card.NONE) {
					mFragment.Hand0 = 2;
				} else {
					mFragment.Hand0 = 3;
				}
			}
			switch (mFragment.Hand0) {
				case 1:
					mFragment.Sut = Suit.NONE;
					break;
				case 2:
					concludeTrick(chosenTrick, 1);
					break;
				case 3:
					concludeTrick(chosenTrick, 2);
					break;
			}
			// Known set-aside cards no longer in the hidden hand are dropped.
			mFragment.Fact[mFragment.playerIndex].retain(mFragment.SX);
			if ((mFragment.Hand0 == 3) && mFragment.More(mFragment.E2, mFragment.E1)) {
				// OutCards also holds the card currently winning the trick.
				mFragment.OutCards.replace(mFragment.SX, mFragment.secondHand).add(mFragment.E2);
			} else {
				mFragment.OutCards.replace(mFragment.SX, mFragment.secondHand).add(mFragment.E1);
			}

			if (mFragment.GoOn()) {
				mFragment.select();
			}

			result = mFragment.Rand();
		}
	}

	/**
	 * Must run before calculate, because Calculate derives all its starting sets from these
	 * values.
	 */
	public void Initiate(CardSet contract, CardSet playerSecondHand, int playerIndex, CardSet discard) {
		S0.replace(contract);
		initialSecondHand.replace(playerSecondHand);
		this.playerIndex = playerIndex;
		KnownDiscard.replace(discard);
	}
}
