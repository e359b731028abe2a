/*
 * Groups the helper types a Fragment uses to value a hand. Small tables store doubles or ints per
 * suit and per bid level, plus per-level weights for each trick count. LeadSuit scores each held
 * suit and keeps one as Result. CalcDiscard and CalcMisereDiscard try every two-card discard in a
 * fixed slot order and store one outcome per slot. Analyze turns per-suit trick distributions into
 * per-level values for trump candidates and no trump, and Ruff reshapes those distributions before
 * they are summed. CalcDiscard sets the fragment's mTrumpLength and FOnlyNoTrump before each
 * analyze call; Analyze reads the first in its constructor and the second in run.
 */
package com.fendezo.core.library;

import com.fendezo.core.base.Bid;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Rank;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.utils.ArrayUtils;

import java.lang.reflect.Array;

@SuppressWarnings({"AccessingNonPublicFieldOfAnotherObject","WeakerAccess"})
public final class FragmentHelperClasses {
    // Only a holder for the nested classes; the private constructor stops instances.
    private FragmentHelperClasses() {}

    // Ten tables, one per discard slot 0 to 9; CalcDiscard fills slot i for the i-th pair in its
    // enumeration, and that enumeration has exactly ten slots.
    final static class SuitTrickStatVariants {
        private final SuitTrickArrayDouble[] mContainer = new SuitTrickArrayDouble[10];

        public SuitTrickStatVariants() {
            for (int i = 0; i < mContainer.length; i++) {
                mContainer[i] = new SuitTrickArrayDouble();
            }
        }

        /**
         * Returns the stored table itself, so writes through it change this container; i outside 0
         * to 9 throws.
         */
        public SuitTrickArrayDouble get(int i) {
            return mContainer[i];
        }
    }

    // One row per entry of Suit.TRUMPS and one column per bid level. Callers pass the level itself
    // and get and set subtract 6, so level 6 is column 0 and l must lie between 6 and 5 +
    // Bid.LEVELS.length.
    final static class SuitTrickArrayInteger {
        private final int[][] mContainer;

        SuitTrickArrayInteger() {
            mContainer = new int[Suit.TRUMPS.length][Bid.LEVELS.length];
        }

        public void clear() {
            for (int i = 0; i < mContainer.length; i++) {
                for (int j = 0; j < mContainer[i].length; j++) {
                    mContainer[i][j] = 0;
                }
            }
        }

        /**
         * The row comes from t.index, which must be below Suit.TRUMPS.length.
         */
        public int get(Suit t, int l) {
            return mContainer[t.index][l - 6];
        }

        public void set(Suit t, int l, int v) {
            mContainer[t.index][l - 6] = v;
        }
    }

    // Same level-minus-6 layout as SuitTrickArrayInteger, holding doubles; Analyze writes one
    // value per trump choice and level into it.
    final static class SuitTrickArrayDouble {
        private final double[][] mContainer;

        SuitTrickArrayDouble() {
            mContainer = new double[Suit.TRUMPS.length][Bid.LEVELS.length];
        }

        /**
         * Only the rows of the suits in Suit.TRUMPS are filled, each found by its index.
         */
        public void fill(double v) {
            for (Suit t: Suit.TRUMPS) {
                ArrayUtils.fill(mContainer[t.index], v);
            }
        }

        public double get(Suit t, int l) {
            return mContainer[t.index][l - 6];
        }

        public void set(Suit t, int l, double v) {
            mContainer[t.index][l - 6] = v;
        }

        /**
         * Accumulates into a cell; Whist and Bonus build results through repeated calls.
         */
        public void add(Suit t, int l, double v) {
            mContainer[t.index][l - 6] += v;
        }
    }

    // Weight per bid level and per trick count 0 to 10. Whist and NewTC multiply the probability
    // of taking v tricks by get(l, v), so level 7 with 8 tricks reads row 1, column 8.
    final static class Divd {
        private final double[][] mContainer;

        Divd() {
            mContainer = new double[Bid.LEVELS.length][11];
        }

        public double get(int l, int v) {
            return mContainer[l - 6][v];
        }

        public void set(int l, int v, double d) {
            mContainer[l - 6][v] = d;
        }
    }

    // Two rows, i being 0 or 1, each with one column per level at l - 6.
    final static class WidowStat {
        private final double[][] mContainer;

        WidowStat() {
            mContainer = new double[2][Bid.LEVELS.length];
        }

        public double get(int i, int l) {
            return mContainer[i][l - 6];
        }

        public void set(int i, int l, double v) {
            mContainer[i][l - 6] = v;
        }

        public void add(int i, int l, double v) {
            mContainer[i][l - 6] += v;
        }
    }

    // After construction Result holds the suit with the best score, or Suit.NONE when every suit
    // is empty or scores Integer.MAX_VALUE.
    final static class LeadSuit {
        private final Fragment mFragment;
        private final CardSet cards, WidowResidue;
        private final int Plr;
        public Suit Result;

        /**
         * Returns p2 when the widow residue holds the ace of t, else p1. In the non-2 branch every
         * p2 lies between 530 and 640 and every p1 is at most 140, so such suits rank far lower.
         */
        private int NoAce(int p1, int p2, Suit t) {
            return WidowResidue.contains(t, Rank.ACE) ? p2 : p1;
        }

        /**
         * Uses NoAce only when the widow residue lacks the king of t. Otherwise it returns p3,
         * which callers pass either as Integer.MAX_VALUE, ruling the suit out, or as the current
         * value, leaving it unchanged.
         */
        private int Prim(int p1, int p2, Suit t, int p3) {
            return !WidowResidue.contains(t, Rank.KING) ? NoAce(p1, p2, t) : p3;
        }

        /**
         * True for a singleton at or below the king, a doubleton topped at or below the queen, or
         * three cards topped at or below the jack, comparing Rank.index values.
         */
        private boolean Er(Suit t) {
            final int z = cards.suitSize(t);
            final Rank r = cards.top(t).rank;
            return
                    z == 1 && r.index <= Rank.KING.index
                    || z == 2 && r.index <= Rank.QUEEN.index
                    || z == 3 && r.index <= Rank.JACK.index;
        }

        /**
         * Plr equal to 2 selects the first set of rules; any other value selects the second.
         */
        public LeadSuit(Fragment fragment, CardSet Depo, CardSet Wid, final int Index) {
            mFragment = fragment;
            cards = Depo;
            WidowResidue = Wid;
            int min;
            boolean SEl, SEl2;
            Plr = Index;
            int bestScore = 0, minSuitValue;
            Result = Suit.NONE;
            // The contract's trump and level feed the rules; level 8 or higher gives an ace-headed
            // suit without a run a finite value.
            final Bid Game = mFragment.mGameState.getContract();
            final Suit t = Game.trump;
            final int l = Game.level;
            final Suit DeloS = mFragment.PartnerSuit();
            for (Suit su: Suit.SUITS) {
                // min is the suit's length, not a minimum; it also breaks ties in the final score.
                min = cards.suitSize(su);
                if (min == 0) {
                    continue;
                }
                // Top is the highest card, Low the highest below it, STop the highest below Low.
                final Card Top = cards.top(su);
                final Card Low = cards.suitMaxUnder(su, Top);
                final Card STop = cards.suitMaxUnder(su, Low);
                // SEl: the top two card indexes differ by one. SEl2: the top and third card
                // indexes differ by exactly two.
                SEl = Top.index - Low.index == 1;
                SEl2 = Top.index - STop.index == 2;
                // Under these rules the trump suit gets no finite value from the switch; only the
                // partner-suit rule below can score it.
                if (Plr == 2) {
                    if (su != t) {
                        switch (Top.rank) {
                            case QUEEN:
                                // A queen-headed suit scores 90 or 110 with SEl2 or five cards,
                                // and 100 or 120 with SEl and at least three cards. Both need the
                                // widow residue to lack the king.
                                minSuitValue = SEl2 || min == 5 ?
                                        Prim(90, 110, su, Integer.MAX_VALUE) :
                                        SEl && min >= 3 ?
                                                Prim(100, 120, su, Integer.MAX_VALUE) :
                                                Integer.MAX_VALUE;
                                break;

                            case KING:
                                minSuitValue = SEl2 ?
                                        NoAce(30, 60, su) :
                                        SEl ?
                                                NoAce(50, 80, su) :
                                                Integer.MAX_VALUE;
                                break;

                            case ACE:
                                // Example: A-K-Q scores 10, A-K-x scores 20, and an ace without a
                                // run scores 85 only at level 8 or higher.
                                minSuitValue = SEl2 ?
                                        10 :
                                        SEl ? 20 :
                                                l >= 8 ? 85 : Integer.MAX_VALUE;
                                break;

                            default:
                                minSuitValue = Integer.MAX_VALUE;
                        }
                    } else {
                        minSuitValue = Integer.MAX_VALUE;
                    }

                    // For DeloS, unless its ace-plus-queen set is lessOrEqual to the widow
                    // residue, the value is lowered to 40 or 70 when that is smaller. When the
                    // widow residue holds the king, Prim returns the current value and nothing
                    // changes.
                    if (su == DeloS && !su.cardSet(Rank.ACE, Rank.QUEEN).lessOrEqual(WidowResidue)) {
                        final int q = Prim(40, 70, su, minSuitValue);
                        if (minSuitValue >= q) {
                            minSuitValue = q;
                        }
                    }
                } else {
                    // Trump scores here only as a singleton or doubleton topped by the jack or
                    // lower; any other trump holding stays at Integer.MAX_VALUE.
                    if (su == t) {
                        if (Top.rank.index <= Rank.JACK.index) {
                            minSuitValue = min == 1 ? NoAce(110, 610, su) :
                                    min == 2 ? NoAce(140, 640, su) : /* else  min > 2 */
                                            Integer.MAX_VALUE;
                        } else {
                            minSuitValue = Integer.MAX_VALUE;
                        }
                    } else {
                        minSuitValue = Integer.MAX_VALUE;
                    }

                    // For non-trump suits the switch replaces the value. Its king and ace cases
                    // without a qualifying run keep the Integer.MAX_VALUE set above.
                    if (su != t) {
                        switch (Top.rank) {
                            case QUEEN:
                                minSuitValue = min == 1 ?
                                        NoAce(90, 590, su) :
                                        SEl2 || min == 5 ?
                                                NoAce(50, 550, su) :
                                                SEl ?
                                                        NoAce(70, 570, su) :
                                                        NoAce(120, 620, su);
                                break;

                            case KING:
                                minSuitValue = SEl2 ?
                                        NoAce(40, 540, su) :
                                        SEl ?
                                                NoAce(60, 560, su) :
                                                minSuitValue;
                                break;

                            case ACE:
                                minSuitValue = SEl2 ?
                                        10 :
                                        SEl ? 20 :
                                                l >= 8 ? 105 :
                                                        minSuitValue;
                                break;

                            // Jack-or-lower suits always get a value. A singleton drops from 90 to
                            // 25 only when the contract trump's index is below NO_TRUMP and Er
                            // holds for the trump holding. Example: a lone 8 with a trump
                            // singleton king scores 25.
                            case JACK:
                            case R_10:
                            case R_9:
                            case R_8:
                            case R_7:
                                minSuitValue = min == 1 ?
                                        t.index < Suit.NO_TRUMP.index && Er(t) ?
                                                NoAce(25, 590, su) :
                                                NoAce(90, 590, su) :
                                        min == 2 ?
                                                NoAce(80, 580, su) :
                                                min == 3 ?
                                                        NoAce(100, 600, su) :
                                                        NoAce(130, 630, su);
                                break;

                            default:
                                break;
                        }
                    }

                    // The partner suit is capped at 30, or 530 when the widow residue holds its
                    // ace. This does not apply when it is headed by the ace and the widow residue
                    // holds its king.
                    if (su == DeloS) {
                        if (Top.rank != Rank.ACE || !WidowResidue.contains(su, Rank.KING)) {
                            final int q = NoAce(30, 530, su);
                            if (minSuitValue >= q) {
                                minSuitValue = q;
                            }
                        }
                    }
                }

                // lower value wins, a longer suit breaks ties
                if (minSuitValue < Integer.MAX_VALUE) {
                    // Example: value 20 with 3 cards gives 98003, and value 25 with 5 cards gives
                    // 97505. The value dominates and length decides only between equal values. An
                    // equal score keeps the earlier suit because the test is strict.
                    final int score = (1000 - minSuitValue) * 100 + min;
                    if (score > bestScore) {
                        Result = su;
                        bestScore = score;
                    }
                }
            }
        }
    }

    // Enumerates two-card discards from cardSet, analyzes the hand left after each, and stores
    // every result and pair under its slot index in the arrays passed to the constructor.
    final static class CalcDiscard {
        private final Fragment mFragment;
        private final CardSet cardSet;
        private final SuitTrickStatVariants variants;
        private final Card[][] discardPairs;
        /**
         * Cards of each suit in listAsc order; a suit holds at most 8.
         */
        final Card[][] cardsBySuit = (Card[][]) Array.newInstance(Card.class, 4, 8);
        final int[] countBySuit = new int[4];
        /**
         * topCount is how many suits share the longest length; topSuit1 is the first of them in
         * Suit.SUITS order and topSuit2 the last tied one.
         */
        private int topCount;
        private Suit topSuit1;
        private Suit topSuit2;

        private void AnalyzeDiscard(Card Card1, Card Card2, int index) {
            // Pairs containing an ace are analyzed only when PlayPhaseAnalysis is set; a skipped
            // slot keeps its preset values and its null pair entries.
            if (Card1.rank != Rank.ACE && Card2.rank != Rank.ACE || mFragment.PlayPhaseAnalysis) {
                // Set fresh before each analyze call. With one longest suit, any pair touching it
                // sets the flag. With exactly two tied, only a pair taking one card from each
                // does. With three or more tied, it is false.
                mFragment.FOnlyNoTrump =
                        topCount == 1 && (Card1.suit == topSuit1 || Card2.suit == topSuit1) ||
                                topCount == 2 && Card1.suit == topSuit1 && Card2.suit == topSuit2;
                // Counts of discarded cards per suit; a same-suit pair puts 2 in one entry.
                final int[] CAdd = new int[4];
                CAdd[Card1.suit.index]++;
                CAdd[Card2.suit.index]++;
                mFragment.analyze(cardSet.without(Card1, Card2), CAdd, variants.get(index));
                discardPairs[index][0] = Card1;
                discardPairs[index][1] = Card2;
            }
        }

        public CalcDiscard(final Fragment fragment, final CardSet cs, final SuitTrickStatVariants Rc, final Card[][] A) {
            mFragment = fragment;
            cardSet = cs;
            variants = Rc;
            discardPairs = A;
        }

        /**
         * Must run before any slot is read: it builds the per-suit lists, sets the fragment's
         * mTrumpLength, presets all slots and then analyzes each pair.
         */
        public void run() {
            for (Card card: cardSet.listAsc()) {
                cardsBySuit[card.suit.index][countBySuit[card.suit.index]] = card;
                countBySuit[card.suit.index]++;
            }

            // Measured on the full set before any discard, so every analyzed pair sees the same
            // longest length.
            mFragment.mTrumpLength = 0;
            for (Suit s: Suit.SUITS) {
                if (countBySuit[s.index] > mFragment.mTrumpLength) {
                    mFragment.mTrumpLength = countBySuit[s.index];
                    topCount = 1;
                    topSuit1 = s;
                }
                else if (countBySuit[s.index] == mFragment.mTrumpLength) {
                    topCount++;
                    topSuit2 = s;
                }
            }

            // Every level of every trump in all ten slots starts at -10000.0, and slots that are
            // never analyzed keep that value.
            for (int i = 0; i <= 9; i++) {
                for (Suit t: Suit.TRUMPS) {
                    for (int l: Bid.LEVELS) {
                        variants.get(i).set(t, l, -10000.0);
                    }
                }
            }

            // Slot order: suit 0 same-suit pair is 0, then 0 with 1, 2, 3 are 1 to 3. Suit 1 pair
            // is 4, with 2 and 3 are 5 and 6. Suit 2 pair is 7, with 3 is 8. Suit 3 pair is 9. DP
            // advances even for skipped pairs so indexes stay fixed.
            int DP = 0;

            for (int i = 0; i <= 3; i++) {
                if (countBySuit[i] > 0) {
                    if (countBySuit[i] > 1) {
                        AnalyzeDiscard(cardsBySuit[i][0], cardsBySuit[i][1], DP);
                    }

                    DP++;
                    for (int k = i + 1; k <= 3; k++) {
                        if (countBySuit[k] > 0) {
                            AnalyzeDiscard(cardsBySuit[i][0], cardsBySuit[k][0], DP);
                        }

                        DP++;
                    }
                }
                else {
                    // An empty suit i owns 4 - i slots (its pair and one per later suit); skipping
                    // them keeps later slots aligned, e.g. an empty suit 1 jumps from 4 to 7.
                    DP += 4 - i;
                }
            }
        }
    }

    // Fills results with per-level values for each trump candidate and for no trump, from per-suit
    // trick distributions looked up by suit shape.
    final static class Analyze {
        private final Fragment mFragment;
        private final CardSet cards;
        private final int[] secondCounts;
        private final SuitTrickArrayDouble results;
        private final int mTrumpLength;
        private final int hand;
        /**
         * probs[n] is the probability of taking n tricks in total, for n from 0 to 10.
         */
        private final double[] probs = new double[11];
        /**
         * Tie-break weights per suit, set by Group and applied through Bonus.
         */
        private final int[] bonuses = new int[4];
        /**
         * indexes[i] is processSuitMin for suit i minus Desc1[0]; it selects the column in the Zpl
         * tables.
         */
        private final int[] indexes = new int[4];
        /**
         * Trump candidates among the longest suits; LongSt counts them.
         */
        private final Suit.SuitSet SetKz = new Suit.SuitSet();
        private final boolean[] noTrumpDone = new boolean[4];
        private final int[] Temp = new int[4];
        private final int[] TrHope = new int[4];
        /**
         * Temp, Stop and TrHope are rounded Z1 values per suit; ModelNT lowers them as it runs.
         */
        private final int[] Stop = new int[4];
        final int[][] ranks = new int[4][8];
        final int[] counts = new int[4];
        private int prevGroup;
        private int LongSt;
        private int prevSuitIndex;
        /**
         * trickTable[P][j] is the j-th possible trick count for suit P and Cost[P][j] its
         * probability; a row ends at its first zero probability.
         */
        private final int[][] trickTable = new int[4][4];
        private final double[][] Cost = new double[4][4];

        public Analyze(final Fragment fragment, final CardSet cs, final int[] c, final SuitTrickArrayDouble r) {
            mFragment = fragment;
            mTrumpLength = mFragment.mTrumpLength;
            hand = mFragment.hand;
            cards =cs;
            secondCounts = c;
            results = r;
        }

        /**
         * Afterwards every suit yields 0 tricks with probability 1, so a suit that is not filled
         * in contributes nothing.
         */
        private void Init() {
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    trickTable[i][j] = 0;
                    Cost[i][j] = j == 0 ? 1.0 : 0.0;
                }
            }
        }

        /**
         * Walks every combination of one outcome per suit, multiplying probabilities and adding
         * trick counts. Example: suit 0 gives 1 trick at 0.6 or 2 at 0.4, and the other suits give
         * 0 at 1.0, so probs[1] += 0.6 and probs[2] += 0.4. Totals above 10 are dropped.
         */
        private void RecPr(int index, int sum, double cost) {
            for (int i = 0; i <= 3; i++) {
                final double dstav = cost * Cost[index][i];
                if (dstav == 0.0) {
                    break;
                }

                final int sm = sum + trickTable[index][i];
                if (index < 3) {
                    RecPr(index + 1, sm, dstav);
                }
                else if (sm < probs.length) {
                    probs[sm] += dstav;
                }
            }
        }

        /**
         * Each level's value is the sum of probs[i] times that level's weight for i tricks. Spades
         * at level 6 takes its weights from mKoba instead of mDivd.
         */
        private void Whist(Suit t) {
            ArrayUtils.fill(probs, 0.0);
            RecPr(0, 0, 1.0);
            for (int l: Bid.LEVELS) {
                results.set(t, l, 0);
                for (int i = 0; i <= 10; i++) {
                    final double dstav = t == Suit.SPADES && l == 6 ?
                            mFragment.mKoba[i] :
                            mFragment.mDivd.get(l, i);
                    results.add(t, l, probs[i] * dstav);
                }
            }
        }

        /**
         * Runs only when several suits tie as candidates; the holding's shape sets a group and the
         * bonus. For lengths other than 3, 4 or 5 the bonus is untouched and group stays 0.
         */
        private void Group(Suit t) {
            int group = 0;
            switch (mTrumpLength) {
                case 5:
                    bonuses[t.index] = indexes[t.index];
                    break;

                case 4:
                    switch (Rank.fromIndex(ranks[t.index][0])) {
                        case ACE:
                            if (ranks[t.index][1] == Rank.KING.index)
                                group = ranks[t.index][2] == Rank.QUEEN.index ? 1 : 6;
                            else
                                group = ranks[t.index][2] == Rank.JACK.index ? 5 : 2;
                            break;

                        case KING:
                            if (ranks[t.index][1] == Rank.QUEEN.index)
                                group = ranks[t.index][2] == Rank.JACK.index ? 3 : 4;
                            else
                                group = 7;
                            break;

                        default:
                            group = 7;
                    }

                    // Example: K-Q-J is group 3, so with index 12 the bonus is 3012; groups 2 and
                    // 7 subtract the index instead, giving 1988 or 6988.
                    bonuses[t.index] = group == 2 || group == 7 ? 1000 * group - indexes[t.index] : 1000 * group + indexes[t.index];

                    // From the second candidate on with hand above 1: group 6 after a previous
                    // group 2 to 4 zeroes this suit's bonus, and the reverse zeroes the previous
                    // suit's.
                    if (hand > 1 && prevSuitIndex >= 0) {
                        if (group == 6 && 2 <= prevGroup && prevGroup <= 4) {
                            bonuses[t.index] = 0;
                        } else if (prevGroup == 6 && 2 <= group && group <= 4) {
                            bonuses[prevSuitIndex] = 0;
                        }
                    }

                    break;

                case 3:
                    switch (Rank.fromIndex(ranks[t.index][0])) {
                        case ACE:
                            if (ranks[t.index][1] == Rank.KING.index)
                                group = ranks[t.index][2] == Rank.QUEEN.index ? 2 : 5;
                            else
                                group = ranks[t.index][1] == Rank.QUEEN.index ? 11 : 9;
                            break;

                        case KING:
                            if (ranks[t.index][1] == Rank.QUEEN.index)
                                group = ranks[t.index][2] == Rank.JACK.index ? 4 : 7;
                            else
                                group = ranks[t.index][1] == Rank.JACK.index ? 10 : 8;
                            break;

                        case QUEEN:
                            group = ranks[t.index][1] < Rank.R_10.index ? 3 : 6;
                            break;

                        default:
                            group = 1;
                    }

                    // Length 3 always subtracts the index. Example: A-Q-x is group 11, so index 5
                    // gives 10995.
                    bonuses[t.index] = 1000 * group - indexes[t.index];
                    break;
            }

            prevGroup = group;
        }

        /**
         * Scales x by 1e-10 so that bonuses only break near ties between values. Example: 3012
         * adds about 3e-7 to every level.
         */
        private void Bonus(Suit t, int x) {
            for (int l: Bid.LEVELS) {
                results.add(t, l, 1.0e-10 * x);
            }
        }

        /**
         * With one candidate it is nudged down by its index. With five-card suits and hand 1, each
         * candidate gets its own bonus. Otherwise every candidate takes the same per-level values
         * and only the best-bonus suit gets a nudge.
         */
        private void MakeItId() {
            double MaxTr;
            Suit BestTr;

            if (LongSt == 1) {
                for (Suit t: Suit.SUITS) {
                    if (SetKz.contains(t)) {
                        Bonus(t, -indexes[t.index]);
                    }
                }
            }
            else if (mTrumpLength == 5 && hand == 1) {
                for (Suit t: Suit.SUITS) {
                    if (SetKz.contains(t)) {
                        Bonus(t, bonuses[t.index]);
                    }
                }
            }
            else {
                MaxTr = 0.0;
                // Stays SPADES when no candidate has a bonus above 0.
                BestTr = Suit.SPADES;
                for (Suit t: Suit.SUITS){
                    if (SetKz.contains(t) && bonuses[t.index] > MaxTr) {
                        MaxTr = bonuses[t.index];
                        BestTr = t;
                    }
                }

                for (Suit t: Suit.SUITS){
                    if (!SetKz.contains(t)) {
                        continue;
                    }

                    for (int k: Bid.LEVELS) {
                        if (mTrumpLength == 5) {
                            // With five-card candidates each takes BestTr's values; otherwise each
                            // takes the highest value any candidate reaches at that level.
                            results.set(t, k, results.get(BestTr, k));
                        } else {
                            double x = Integer.MIN_VALUE;
                            for (Suit Tt1: Suit.SUITS){
                                if (SetKz.contains(Tt1) && results.get(Tt1, k) > x) {
                                    x = results.get(Tt1, k);
                                }
                            }

                            results.set(t, k, x);
                        }
                    }
                }

                Bonus(BestTr, bonuses[BestTr.index]);
            }
        }

        /**
         * Alternates turns, tracked by handTemp. Each pass takes the unfinished suit with the
         * highest TrHope and a positive Temp, and the other suit with the lowest Stop among those
         * with fewer than 4 cards. If that Stop is below the chosen suit's Temp, the chosen suit
         * is marked done. Otherwise one side's counter is lowered and the turn passes. The loop
         * ends when either search finds nothing.
         */
        private void ModelNT() {
            int max, BestTr, Ind;
            int handTemp = hand;

            do {
                max = -1;
                BestTr = 0;
                for (int i = 0; i <= 3; i++) {
                    if (!noTrumpDone[i] && Temp[i] > 0 && TrHope[i] > max) {
                        max = TrHope[i];
                        BestTr = i;
                    }
                }

                if (max == -1) {
                    break;
                }

                max = 10;
                int mTemp = 10;
                Ind = 0;
                for (int i = 0; i <= 3; i++) {
                    if (noTrumpDone[i] || i == BestTr || counts[i] >= 4) {
                        continue;
                    }

                    if (Stop[i] < max || Stop[i] == max && Temp[i] < mTemp) {
                        max = Stop[i];
                        mTemp = Temp[i];
                        Ind = i;
                    }
                }

                // max is still 10 when no suit had Stop below 10, including when no other suit
                // qualified.
                if (max == 10) {
                    break;
                }

                if (max < Temp[BestTr]) {
                    noTrumpDone[BestTr] = true;
                } else if (handTemp == 1) {
                    Temp[BestTr]--;
                    handTemp = 2;
                } else {
                    Stop[Ind]--;
                    if (Temp[Ind] > 0) {
                        // A TrHope of 1 about to drop to 0 also clears Temp, so the suit can no
                        // longer be chosen as the best suit.
                        if (TrHope[Ind] == 1) {
                            Temp[Ind] = 0;
                        }

                        TrHope[Ind]--;
                    }

                    handTemp = 1;
                }
            } while (true);
        }

        /**
         * Builds ranks from cards in listDesc order, so ranks[i][0] is what that order puts first
         * for suit i. It then values the trump candidates unless FOnlyNoTrump is set, and finally
         * values no trump.
         */
        public void run() {
            for (Card card: cards.listDesc()) {
                ranks[card.suit.index][counts[card.suit.index]] = card.rank.index;
                counts[card.suit.index]++;
            }

            final int V = Consts.Desc1[0];
            for (int i = 0; i <= 3; i++) {
                if (counts[i] > 0) {
                    final int t = mFragment.processSuitMin(ranks[i], counts[i], Consts.Desc1[counts[i] - 1]);
                    indexes[i] = t - V;
                }
            }

            if (!mFragment.FOnlyNoTrump) {
                SetKz.clear();
                LongSt = 0;
                for (int i = 0; i <= 3; i++) {
                    // Candidates are the longest suits that also had cards discarded; when there
                    // are none, all longest suits qualify.
                    if (counts[i] == mTrumpLength && secondCounts[i] > 0) {
                        SetKz.add(Suit.SUITS[i]);
                        LongSt++;
                    }
                }

                if (LongSt == 0) {
                    for (int P = 0; P <= 3; P++) {
                        if (counts[P] == mTrumpLength) {
                            SetKz.add(Suit.SUITS[P]);
                            LongSt++;
                        }
                    }
                }

                prevSuitIndex = -1;
                for (Suit t: Suit.SUITS) {
                    if (SetKz.contains(t)) {
                        Init();
                        for (int P = 0; P <= 3; P++) {
                            final int smve = secondCounts[P];
                            final int Smin = indexes[P];
                            for (int B2 = 0; B2 <= 2; B2++) {
                                if (counts[P] > 0) {
                                    // Only columns 0 to 2 are filled, so column 3 keeps Init's
                                    // zero probability and ends each row unless ruff writes there.
                                    trickTable[P][B2] = Consts.Zpl_int[smve][B2][Smin];
                                    Cost[P][B2] = ConstsFloat.Zpl_dbl[smve][B2][Smin];
                                }
                            }
                        }

                        // ruff may rewrite trickTable and Cost for this trump before Whist sums
                        // them.
                        if (mFragment.mPlayerOptionSet.contains(PlayerOption.Ruff)) {
                            mFragment.ruff(t, indexes[t.index], ranks, counts, secondCounts, trickTable, Cost);
                        }

                        Whist(t);
                        if (LongSt > 1)
                            Group(t);

                        prevSuitIndex = t.index;
                    }
                }

                MakeItId();
            }

            // Resets the tables so the no-trump pass starts from the plain per-suit values and not
            // the ruff-adjusted ones.
            Init();
            for (int P = 0; P <= 3; P++) {
                if (counts[P] == 0) {
                    Temp[P] = 0;
                    Stop[P] = 0;
                }
                else {
                    final int Min = mFragment.processSuitMin(ranks[P], counts[P], Consts.Desc13[counts[P] - 1]);
                    Temp[P] = (int)Math.round(ConstsFloat.Z1[0][Min]);
                    Stop[P] = (int)Math.round(ConstsFloat.Z1[1][Min]);
                    TrHope[P] = (int)Math.round(ConstsFloat.Z1[2][Min]);
                    int smve = secondCounts[P];
                    int Smin = indexes[P];


                    for (int B2 = 0; B2 <= 2; B2++) {
                        trickTable[P][B2] = Consts.Zpl_int[smve][B2][Smin];
                        Cost[P][B2] = ConstsFloat.Zpl_dbl[smve][B2][Smin];
                    }
                }
            }

            // Em marks suits whose Temp rounds to 0, voids included.
            final boolean[] Em = new boolean[4];
            for (int i = 0; i <= 3; i++) {
                Em[i] = Temp[i] == 0;
                noTrumpDone[i] = false;
                // With hand above 1, any suit with Stop 0 ends run here, and every void has Stop
                // 0. The NO_TRUMP results are then left untouched.
                if (hand > 1 && Stop[i] == 0) {
                    return;
                }
            }

            ModelNT();

            final int V2 = Consts.Desc2[0];
            for (int P = 0; P <= 3; P++) {
                // Suits that are Em or marked done by ModelNT switch to the Znt tables, with two
                // outcomes and column 2 cleared.
                if (counts[P] > 0 && (Em[P] || noTrumpDone[P])) {
                    final int Min = mFragment.processSuitMin(ranks[P], counts[P], Consts.Desc2[counts[P] - 1]) - V2;
                    final int smve = secondCounts[P];
                    for (int B2 = 0; B2 <= 1; B2++) {
                        trickTable[P][B2] = Consts.Znt_int[smve][B2][Min];
                        Cost[P][B2] = ConstsFloat.Znt_dbl[smve][B2][Min];
                    }

                    trickTable[P][2] = 0;
                    Cost[P][2] = 0.0;
                }
            }

            Whist(Suit.NO_TRUMP);
            // No trump gets the largest nudge used here, 10001 times 1e-10.
            Bonus(Suit.NO_TRUMP, 10001);
        }
    }

    // Like CalcDiscard but for a single score per slot: each two-card discard is scored by
    // analyzeMisere, with the same ten-slot layout.
    final static class CalcMisereDiscard {
        private final Fragment mFragment;
        private final CardSet cardSet;
        private final double[] values;
        private final Card[][] DiscardVariants;

        private void AnalyzeDiscard(Card Card1, Card Card2, int index) {
            // Pairs with a 7 are skipped unless PlayPhaseAnalysis is set; their slots keep 100.0.
            if ((Card1.rank == Rank.R_7 || Card2.rank == Rank.R_7) && !mFragment.PlayPhaseAnalysis) {
                return;
            }

            final int[] Add = new int[4];
            Add[Card1.suit.index]++;
            Add[Card2.suit.index]++;
            values[index] = mFragment.analyzeMisere(cardSet.without(Card1, Card2), Add);
            DiscardVariants[index][0] = Card1;
            DiscardVariants[index][1] = Card2;
        }

        public CalcMisereDiscard(final Fragment fragment, final CardSet cs, final double[] Rc, final Card[][] A) {
            mFragment = fragment;
            cardSet = cs;
            values = Rc;
            DiscardVariants = A;
        }

        public void run() {
            final Card[][] cardsBySuit = (Card[][]) Array.newInstance(Card.class, 4, 8);
            final int[] countBySuit = new int[4];

            // Filled in listDesc order, so slot 0 of each suit is what that order puts first.
            for (Card card: cardSet.listDesc()) {
                cardsBySuit[card.suit.index][countBySuit[card.suit.index]] = card;
                countBySuit[card.suit.index]++;
            }

            // Every slot starts at 100.0, and unanalyzed slots keep it.
            ArrayUtils.fill(values, 100.0);
            int DP = 0;

            for (int i = 0; i <= 3; i++) {
                if (countBySuit[i] > 0) {
                    if (countBySuit[i] > 1) {
                        AnalyzeDiscard(cardsBySuit[i][0], cardsBySuit[i][1], DP);
                    }

                    DP++;
                    for (int k = i + 1; k <= 3; k++) {
                        if (countBySuit[k] > 0) {
                            AnalyzeDiscard(cardsBySuit[i][0], cardsBySuit[k][0], DP);
                        }

                        DP++;
                    }
                }
                else {
                    DP += 4 - i;
                }
            }
        }
    }

    // Reworks the trick distributions of one trump choice for possible ruffs. It searches
    // combinations of ruff counts per side suit and writes the lowest-valued distributions back
    // into the arrays passed as RP and CP.
    final static class Ruff {
        final Fragment mFragment;
        private final int hand;
        final int SuitIndex;
        final int LevelIndex;
        final int[][] Ranks;
        final int[] Counts, SecondCounts;
        final int[][] Tricks;
        final double[][] Costs;
        /**
         * Up to three non-trump suits chosen in run; RuffSuitCount of them are valid.
         */
        final int[] RuffSuits = new int[3];
        int UpperBound, TargetTricks;
        final int[] ChosenRuffs = new int[3];
        final int[][] IndRuff = new int[3][4];
        final double[][] ArCoef = new double[3][4], Prob = new double[3][4];
        final int[][] OptT = new int[4][4];
        final double[][] OptC = new double[4][4];
        final int[] AltTricks = new int[4];
        final double[] AltCost = new double[4];
        boolean Other;
        int RuffSuitCount;
        double Probab, Min;

        /**
         * Scale factors for a first, second and third ruff in a suit.
         */
        final static double Difc1 = 0.6, Difc2 = 0.55, Difc3 = 0.5;

        public Ruff(final Fragment fragment, final Suit t, final int l, final int[][] R, final int[] C, final int[] C2, final int[][] RP, final double[][] CP) {
            mFragment = fragment;
            hand = mFragment.hand;
            SuitIndex = t.index;
            LevelIndex = l;
            Ranks = R;
            Counts = C;
            SecondCounts = C2;
            Tricks = RP;
            Costs = CP;
        }

        /**
         * Reads AltTricks and AltCost, so those must be filled before each call.
         */
        void correct(final int[] T, final double[] C, double P) {
            new Correct(this).run(T, C, P);
        }

        /**
         * Evaluates a candidate by weighting its trick distribution with the level TargetTricks.
         */
        private double newTC(int[][] RP, double[][] CP) {
            final NewTC calc = new NewTC(this, RP, CP);
            calc.run();
            return calc.Result;
        }

        /**
         * Tries ChosenRuffs[l_index] from 0 to 3 while the running total stays within UpperBound;
         * the total only rises with i, so the first overflow ends the loop. After any deeper
         * levels, it copies the base tables into RP and CP, evaluates them and keeps the lowest
         * result in OptT and OptC.
         */
        private void RecRuff(int l_index, final int up_sum) {
            double newValue;

            final int[][] RP = new int[4][4];
            final double[][] CP = new double[4][4];

            for (int i = 0; i <= 3; i++) {
                final int s = i + up_sum;
                if (s > UpperBound) {
                    return;
                }

                if (Prob[l_index][i] == 0.0) {
                    continue;
                }

                ChosenRuffs[l_index] = i;
                if (l_index < RuffSuitCount - 1) {
                    RecRuff(l_index + 1, s);
                }

                ArrayUtils.copy(RP, Tricks);
                ArrayUtils.copy(CP, Costs);
                if ((newValue = newTC(RP, CP)) < Min) {
                    Min = newValue;
                    ArrayUtils.copy(OptT, RP);
                    ArrayUtils.copy(OptC, CP);
                }
            }
        }

        /**
         * Sequence: pick ruff suits, bound the total number of ruffs, build the probabilities, set
         * TargetTricks, search, then copy the best tables back.
         */
        public void run() {
            RuffSuitCount = 0;

            for (int i = 0; i <= 3 ; i++) {
                // A non-trump suit qualifies as K-Q doubleton, three cards headed by K or Q, four
                // cards without the ace on top, or five or more counting second counts.
                if (i != SuitIndex &&
                        (Counts[i] == 2 && Ranks[i][0] == Rank.KING.index && Ranks[i][1] == Rank.QUEEN.index ||
                                Counts[i] == 3 && (Ranks[i][0] == Rank.KING.index || Ranks[i][0] == Rank.QUEEN.index) ||
                                Counts[i] == 4 && Ranks[i][0] < Rank.ACE.index ||
                                Counts[i] + SecondCounts[i] >= 5)) {
                    RuffSuits[RuffSuitCount++] = i;
                }
            }

            if (RuffSuitCount == 0) {
                return;
            }

            int bs = 0;
            boolean F1 = false;
            int t = 0;
            boolean F3 = false;

            for (int i = 0; i <= 3; i++) {
                // bs counts non-empty side suits topped below the ace or with a combined count of
                // at least 5, and t sums their lengths.
                if (i != SuitIndex && Counts[i] > 0 && (Ranks[i][0] < Rank.ACE.index || (Counts[i] + SecondCounts[i]) >= 5)) {
                    bs++;
                    t += Counts[i];
                    F1 = F1 || Counts[i] == 4;
                    F3 = F3 || (Counts[i] + SecondCounts[i]) >= 5;
                }
            }

            if (bs == 0)
                return;
            else {
                // Example: two such suits of 2 and 3 cards give t = 5, so UpperBound is 3; had one
                // held four cards it would be t - 3.
                switch (bs) {
                    case 1:
                        UpperBound = 1;
                        break;

                    case 2:
                        UpperBound = F1 ? t - 3 : t - 2;
                        break;

                    case 3:
                        UpperBound = t - 3;
                    }
                }

            if (F3 && UpperBound > 1) {
                UpperBound = 1;
            }

            int bound;
            // For hand above 1, or exactly three trumps, the bound comes from the trump count and
            // Probab is 1. Example: hand 2 with five trumps headed by the ace and none discarded
            // gives 8 - 5 - 0 = 3.
            Other = hand > 1 || Counts[SuitIndex] == 3;
            if (Other) {
                bound = 8 - Counts[SuitIndex] - SecondCounts[SuitIndex];
                if (Ranks[SuitIndex][0] < Rank.ACE.index) {
                    bound--;
                }
                if (hand == 1) {
                    if (Ranks[SuitIndex][0] == Rank.ACE.index && Ranks[SuitIndex][1] == Rank.KING.index) {
                        bound -= 2;
                    } else if (Ranks[SuitIndex][0] == Rank.KING.index && Ranks[SuitIndex][1] == Rank.QUEEN.index) {
                        bound--;
                    }
                }
                Probab = 1.0;
            } else {
                // Otherwise the bound and Probab come from tables indexed by the trump holding.
                final int K = Consts.Desc4[Counts[SuitIndex] - 1];
                final int K0 = Consts.Desc4[0];
                final int Min = mFragment.processSuitMin(Ranks[SuitIndex], Counts[SuitIndex], K) - K0;
                bound = Consts.Zh1_int[Min];
                Probab = ConstsFloat.Zh1_dbl[Min];
            }

            if (bound < UpperBound) {
                UpperBound = bound;
            }

            if (UpperBound <= 0) {
                return;
            }

            // Prob[i][k] is the chance of k ruffs in suit i, scaled by Difc1 to Difc3; Prob[i][0]
            // is 1, so zero ruffs is always tried.
            for (int i = 0; i < RuffSuitCount; i++) {
                Prob[i][0] = 1.0;
                final int LB = UpperBound == 4 ? 3 : UpperBound;
                for (int k = 1; k <= LB; k++) {
                    final int KD = Consts.Desc5[0];
                    final int P;
                    final double Difc;
                    switch (k) {
                        case 1:
                            P = Consts.Desc5[Counts[RuffSuits[i]] - 1];
                            Difc = Difc1;
                            break;

                        case 2:
                            P = Consts.Desc6[Counts[RuffSuits[i]] - 1];
                            Difc = Difc2;
                            break;

                        default:
                            P = Consts.Desc7[Counts[RuffSuits[i]] - 1];
                            Difc = Difc3;
                    }

                    final int Min = mFragment.processSuitMin(Ranks[RuffSuits[i]], Counts[RuffSuits[i]], P) - KD;
                    IndRuff[i][k] = Min;
                    ArCoef[i][k] = Difc;
                    Prob[i][k] = Difc * ConstsFloat.Zub_Pb[SecondCounts[RuffSuits[i]]][Min];
                }
            }

            // Expected tricks from columns 0 to 2, truncated and at least 6. Example: 6.8 gives 6
            // and 7.3 gives 7.
            double DS = 0.0;
            for (int it = 0; it <= 3; it++) {
                for (int k = 0; k <= 2; k++) {
                    DS += Tricks[it][k] * Costs[it][k];
                }
            }

            TargetTricks = (int) DS;
            if (TargetTricks < 6) {
                TargetTricks = 6;
            }

            // Start above any result so the first evaluation is kept; with Prob[0][0] at 1, at
            // least one evaluation always happens.
            Min = 2147483648.0;
            RecRuff(0, 0);
            ArrayUtils.copy(Tricks, OptT);
            ArrayUtils.copy(Costs, OptC);
        }

        /**
         * Blends one suit's distribution with the alternative in AltTricks and AltCost, merging
         * equal trick counts into one slot.
         */
        final static class Correct {
            private final Ruff mRuff;
            private final int[] resultTricks = new int[4];
            private final double[] resultCosts = new double[4];

            public Correct(final Ruff ruff) {
                mRuff = ruff;
            }

            /**
             * Adds each outcome with non-zero probability, scaled by Coef, to the slot holding the
             * same trick count or to the first unused slot, marked -1.
             */
            private void Count(int[] VZ, double[] VR, double Coef) {
                int i;

                for (int k = 0; k <= 2; k++) {
                    if (VR[k] == 0.0) {
                        break;
                    }

                    for (i = 0; i <= 3; i++) {
                        if (resultTricks[i] == VZ[k] || resultTricks[i] < 0)
                            break;
                    }

                    resultTricks[i] = VZ[k];
                    resultCosts[i] += Coef * VR[k];
                }
            }

            /**
             * Example: original {2: 0.5, 3: 0.5} and alternative {3: 1.0} with coef 0.4 give {2:
             * 0.3, 3: 0.7}. Unused slots end as -1 with probability 0.
             */
            public void run(int[] dstz, double[] dstp, double coef) {
                int i;

                for (i = 0; i <= 3; i++) {
                    resultTricks[i] = -1;
                    resultCosts[i] = 0.0;
                }

                Count(dstz, dstp, 1.0 - coef);
                Count(mRuff.AltTricks, mRuff.AltCost, coef);
                ArrayUtils.copy(dstz, resultTricks);
                ArrayUtils.copy(dstp, resultCosts);
            }
        }

        /**
         * Applies the chosen ruff counts to copies of the tables and returns the weighted value of
         * the resulting distribution.
         */
        private final static class NewTC {
            public double Result;
            private final Ruff mRuff;
            private final double[] mKoba, probs = new double[11];
            private final Divd mDivd;
            private final int[][] tricks;
            private final double[][] costs;

            public NewTC(final Ruff ruff, int[][] rp, double[][] cp) {
                mRuff = ruff;
                mKoba = mRuff.mFragment.mKoba;
                mDivd = mRuff.mFragment.mDivd;
                tricks = rp;
                costs = cp;
            }

            /**
             * Same enumeration as Analyze.RecPr over the four suits, without its check on the
             * total.
             */
            private void RecPr(int l_index, int up_sum, double up_pr) {
                double newPr;

                for (int i = 0; i <= 3; i++) {
                    if ((newPr = up_pr * costs[l_index][i]) == 0.0)
                        break;

                    int s = tricks[l_index][i] + up_sum;
                    if (l_index < 3)
                        RecPr(l_index + 1, s, newPr);
                    else
                        probs[s] += newPr;
                }
            }

            public void run() {
                // k starts at the trump suit's second count and grows by each suit's chosen ruffs,
                // capped at 4.
                int k = mRuff.SecondCounts[mRuff.SuitIndex], Zm, Z, b;
                double Pm;

                for (int i = 0; i < mRuff.RuffSuitCount; i++) {
                    if (mRuff.ChosenRuffs[i] > 0) {
                        Zm = mRuff.RuffSuits[i];
                        for (b = 0; b <= 2; b++) {
                            mRuff.AltTricks[b] = Consts.Zub_int[mRuff.SecondCounts[Zm]][mRuff.IndRuff[i][mRuff.ChosenRuffs[i]]][b];
                            mRuff.AltCost[b] = ConstsFloat.Zub_dbl[mRuff.SecondCounts[Zm]][mRuff.IndRuff[i][mRuff.ChosenRuffs[i]]][b];
                        }

                        // The ruff suit's row is blended toward its ruff distribution with weight
                        // Probab times that count's difficulty factor.
                        mRuff.correct(tricks[Zm],costs[Zm], mRuff.Probab * mRuff.ArCoef[i][mRuff.ChosenRuffs[i]]);
                        // Only when Other is set is the trump row also blended, with the Zpl row
                        // for the increased k and weight Prob for that count.
                        if (mRuff.Other) {
                            k += mRuff.ChosenRuffs[i];
                            if (k > 4) k = 4;
                            for (b = 0; b <= 2; b++) {
                                mRuff.AltTricks[b] = Consts.Zpl_int[k][b][mRuff.LevelIndex];
                                mRuff.AltCost[b] = ConstsFloat.Zpl_dbl[k][b][mRuff.LevelIndex];
                            }

                            mRuff.correct(tricks[mRuff.SuitIndex], costs[mRuff.SuitIndex], mRuff.Prob[i][mRuff.ChosenRuffs[i]]);
                        }
                    }
                }

                ArrayUtils.fill(probs, 0.0);

                RecPr(0, 0, 1.0);

                Result = 0.0;
                // Result sums the probability of each trick total times its weight at level
                // TargetTricks; suit index 0 at target 6 takes weights from mKoba.
                for (Z = 0; Z <= 10; Z++) {
                    Pm = (mRuff.SuitIndex == 0 && mRuff.TargetTricks == 6 ?
                            mKoba[Z] :
                            mDivd.get(mRuff.TargetTricks, Z));
                    Result += Pm * probs[Z];
                }
            }
        }
    }
}
