/*
 * Chooses a card to play in an open whist position, where the own hand (S0) and the other open
 * hand are known but one seat's discard pair is not. The caller passes the hands, contract and
 * seat to initiate first. Each calculate call then replays the finished tricks and the cards
 * already on the current trick to rebuild the unseen set SX, the trick tallies in Trk and the
 * per-seat Fact records. When GoOn allows, Select builds candidate discard pairs through
 * GenerateSnosArray, scores each candidate card against each pair with LookOverPlay, narrows the
 * choice and stores it in Ee, and Rand supplies the returned card.
 */
package com.fendezo.core.library;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Trick;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardRangeBuilder;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Rank;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.interfaces.GamePlayer;
import com.fendezo.core.utils.ArrayUtils;

import java.util.List;
import java.util.Set;

/**
 * Holds the open-hand state between initiate and calculate; the fields below sit beside inherited
 * shared sets such as S, SX, Fact, Hnd and Trk.
 */
public class FragmentPlayWhistOpen extends FragmentPlay {

    /**
     * Cards of the other open hand as given to initiate; each calculate copies them into SS before
     * replaying tricks.
     */
    final CardSet initialOpponentCards = new CardSet();
    /**
     * Discard cards already known for the seat at playerIndex; Calculate loads them into that
     * seat's Fact and then trims them to SX.
     */
    final CardSet KnownDiscard = new CardSet();

    /**
     * Cards of the other open hand not yet played, rebuilt from initialOpponentCards on each
     * calculate.
     */
    final CardSet SS = new CardSet();
    /**
     * Candidate discard pairs: slots below normalSnos hold the filtered pairs by descending
     * weight, slots up to totalSnos the pairs the filter removed, and slot 0 alone the known pair
     * when both cards are known.
     */
    final Card[][] snosPairs = new Card[10][2];
    /**
     * Extra score per pair index, Bonus for pairs tied with the top weight and 0 otherwise; Brosok
     * adds it plus 1 to each best card under that pair.
     */
    final double[] SnosBonus = new double[10];
    /**
     * Set by initiate; Calculate reads its trump into Kz and its level into contractLevel, so
     * initiate must run before calculate.
     */
    Bid Contract;
    int contractLevel;
    /**
     * Seat whose discard is unknown; the code uses Hnd[playerIndex] and Hnd[3 - playerIndex], so
     * it takes 1 or 2, and Brosok clears the search for any other value.
     */
    int playerIndex;
    /**
     * Count of pairs that passed the filter; only these add to scores and count in the
     * contract-level narrowing.
     */
    int normalSnos;
    /**
     * normalSnos plus the removed pairs that are still searched to narrow Winner; cut back to
     * normalSnos when N0 is 7 or more.
     */
    int totalSnos;


    /**
     * Builds the candidate discard (snos) pairs from the cards outside the known sets.
     */
    void generateSnosArray() {
        // A fresh helper per call, so its candidate arrays and remaining-card set start empty each
        // time.
        new GenerateSnosArray(this).run();
    }

    @Override
    protected void select() {
        // Select reads the state Calculate has just rebuilt and writes its pick to Ee.
        new Select(this).run();
    }

    /**
     * Does the whole computation in its constructor: resets derived state from the initiate
     * inputs, replays finished and current tricks, builds OutCards, runs select when GoOn allows
     * and stores Rand's card in result.
     */
    private static final class Calculate {
        private final FragmentPlayWhistOpen mFragment;
        public final Card result;

        /**
         * Applies the first count cards of a trick: drops them from SX and SS, drops the first own
         * card from S and takes its position as Hand0, and records the led suit for each seat that
         * did not follow, plus the trump when its card was not a trump. Full tricks also credit a
         * Trk slot: the first card if More ranks it over both others, else the second if More
         * ranks it over the third, else the third.
         */
        private void Conclusion(Trick trick, int count) {

            // Sut must be set first, since the off-suit check below compares each card with it.
            mFragment.Sut = trick.turn1().suit;

            for (int n = 1; n <= count; n++)
                mFragment.SX.remove(trick.turn(n));

            for (int n = 1; n <= count; n++)
                mFragment.SS.remove(trick.turn(n));

            // If no played card is in S0, Hand0 keeps its earlier value and the seat arithmetic
            // below uses that.
            for (int n = 1; n <= count; n++) {
                if (mFragment.S0.contains(trick.turn(n))) {
                    mFragment.Hand0 = n;
                    mFragment.S.remove(trick.turn(n));
                    break;
                }
            }

            for (int n = 1; n <= count; n++)
                if (trick.turn(n).suit != mFragment.Sut) {
                    // Seat relative to the own card's position: with Hand0 2, position 1 maps to
                    // (1 - 2 + 3) % 3 = 2 and position 3 to seat 1.
                    int seat = (n - mFragment.Hand0 + 3) % 3;
                    mFragment.Fact[seat].add(mFragment.Sut);
                    if (trick.turn(n).suit != mFragment.Kz)
                        mFragment.Fact[seat].add(mFragment.Kz);
                }

            // With Hand0 1 and playerIndex 1, a first-card win adds to Trk[2], a second-card win
            // to Trk[0] and a third-card win to Trk[1].
            if (count == 3) {
                if (mFragment.More(trick.turn1(), trick.turn2()) && mFragment.More(trick.turn1(), trick.turn3()))
                    mFragment.Trk[(7 - (mFragment.Hand0 + mFragment.playerIndex)) % 3]++;
                else if (mFragment.More(trick.turn2(), trick.turn3()))
                    mFragment.Trk[(5 - (mFragment.Hand0 + mFragment.playerIndex)) % 3]++;
                else
                    mFragment.Trk[(6 - (mFragment.Hand0 + mFragment.playerIndex)) % 3]++;
            }
        }

        public Calculate(FragmentPlayWhistOpen mFragment, Trick trick) {
            this.mFragment = mFragment;

            // Refreshed from Contract on every call, so calculate fails while Contract is still
            // null.
            mFragment.Kz = mFragment.Contract.trump;
            mFragment.contractLevel = mFragment.Contract.level;


            // S, SS and SX are rebuilt before any trick is replayed; SX is every card held by
            // neither known hand.
            mFragment.S.replace(mFragment.S0);
            mFragment.SS.replace(mFragment.initialOpponentCards);
            mFragment.SX.replace(CardSet.ALL).remove(mFragment.S, mFragment.SS);

            // Cleared because Conclusion counts every finished trick into Trk again on each call.
            ArrayUtils.fill(mFragment.Trk, 0);

            // The known discard seeds Fact for the unknown seat; it is trimmed to SX after the
            // replay.
            mFragment.Fact[mFragment.playerIndex].replace(mFragment.KnownDiscard);

            for (int k = 0; k < mFragment.TT.size(); k++) {
                Conclusion(mFragment.TT.get(k), 3);
            }

            // Tricks not yet finished: with 3 finished tricks N0 is 7.
            mFragment.N0 = 10 - mFragment.TT.size();
            mFragment.E1 = trick.turn1();
            mFragment.E2 = trick.turn2();

            // Hand0 here is this player's position in the current trick, taken from how many cards
            // are already on it; Conclusion then replays those cards.
            if (mFragment.E1 == Card.NONE) {
                mFragment.Hand0 = 1;
            } else if (mFragment.E2 == Card.NONE) {
                mFragment.Hand0 = 2;
            } else {
                mFragment.Hand0 = 3;
            }
            switch (mFragment.Hand0) {
                case 1:
                    mFragment.Sut = Suit.NONE;
                    break;
                case 2:
                    Conclusion(trick, 1);
                    break;
                case 3:
                    Conclusion(trick, 2);
                    break;
            }

            // Drops from the unknown seat's Fact anything no longer in SX, such as cards
            // Conclusion removed as played.
            mFragment.Fact[mFragment.playerIndex].retain(mFragment.SX);

            // OutCards is every card outside S plus one table card: E2 when sitting third and More
            // ranks E2 over E1, otherwise E1, which is Card.NONE when leading.
            mFragment.OutCards.replace(mFragment.SX, mFragment.SS);

            if (mFragment.Hand0 == 3 && mFragment.More(mFragment.E2, mFragment.E1)) {
                mFragment.OutCards.add(mFragment.E2);
            } else {
                mFragment.OutCards.add(mFragment.E1);
            }

            // select runs only when GoOn allows; result comes from Rand either way.
            if (mFragment.GoOn()) {
                mFragment.select();
            }

            result = mFragment.Rand();
        }
    }

    public Card calculate(Trick trick) {
        // The card is computed while Calculate is constructed; initiate must have been called
        // first because Contract is read at once.
        return new Calculate(this, trick).result;
    }


    public FragmentPlayWhistOpen(GamePlayer gamePlayer, Set<PlayerOption> options, PlayerSpeed speed, List<Trick> previousTricks) {
        super(gamePlayer, options, speed, previousTricks);
    }

    /**
     * Stores the known card sets, the contract and the seat used by the later calculation.
     *
     * @param contract           own cards
     * @param initialOpponents   the other open hand's cards
     * @param bid                actual contract
     * @param playerIndex        seat of the player whose discard is unknown
     * @param knownDiscard       discard cards already known
     */
    public void initiate(CardSet contract, CardSet initialOpponents, Bid bid, int playerIndex, CardSet knownDiscard) {
        // Only stores inputs; S, SS and SX are rebuilt from them on the next calculate.
        this.S0.replace(contract);
        this.initialOpponentCards.replace(initialOpponents);
        this.Contract = bid;
        this.playerIndex = playerIndex;
        this.KnownDiscard.replace(knownDiscard);
    }


    /**
     * Scores each candidate card in Test against each discard pair and narrows Test down to the
     * card stored in Ee. scores sums per-card bonuses, scoreTable keeps each pair's result, and
     * Winner holds the cards best under every pair searched.
     */
    private static final class Select {
        private final FragmentPlayWhistOpen mFragment;

        private final double[] scores = new double[32];
        /**
         * Per pair and card index, the negated W[0] count from LookOverPlay.
         */
        private final double[][] scoreTable = new double[10][32];
        private final CardSet OnDesk = new CardSet();
        private final CardSet Test = new CardSet();
        private final CardSet Winner = new CardSet();
        private LookOverPlay lookOver;
        private double Max;
        private double Min;

        public Select(FragmentPlayWhistOpen mFragment) {
            this.mFragment = mFragment;
        }


        /**
         * Searches one discard pair: removes it from the unknown hand, runs LookOverPlay for each
         * Test card, keeps Winner to the cards tied for the best score and, for pairs below
         * normalSnos, adds SnosBonus plus 1 to them, so a best card gains 2.1 under a tied-top
         * pair and 1.0 under the others.
         */
        private void Brosok(int snosIndex) {
            CardSet snos = new CardSet(mFragment.snosPairs[snosIndex]);

            // For playerIndex 1 the hands go in as unknown hand, Hnd[2], S; for 2 as unknown hand,
            // S, Hnd[1].
            switch (mFragment.playerIndex) {
                case 1:
                    lookOver.InitiateCards(mFragment.Hnd[1].without(snos), mFragment.Hnd[2], mFragment.S, mFragment.Kz);
                    break;
                case 2:
                    lookOver.InitiateCards(mFragment.Hnd[2].without(snos), mFragment.S, mFragment.Hnd[1], mFragment.Kz);
                    break;
                default:
                    lookOver.clear();
                    break;
            }

            // Starting at Integer.MIN_VALUE lets the first card set both best and Max.
            Max = Integer.MIN_VALUE;
            CardSet best = new CardSet();
            for (Card card : Test.listAsc()) {
                // The seat uses the same offset as a first-card win in the trick tally; the last
                // argument is every card still in play except the pair.
                LookOver.Count count = lookOver.calculateCount(
                        (7 - (mFragment.Hand0 + mFragment.playerIndex)) % 3,
                        OnDesk.toLong(),
                        LookOverUtils.newCardSet(card),
                        new CardSet(mFragment.S, mFragment.Hnd[1], mFragment.Hnd[2]).remove(snos).toLong()
                );
                scoreTable[snosIndex][card.index] = -count.W[0];
                if (scoreTable[snosIndex][card.index] > Max) {
                    best.replace(card);
                    Max = scoreTable[snosIndex][card.index];
                } else if (scoreTable[snosIndex][card.index] == Max) {
                    best.add(card);
                }
            }

            // Winner narrows over all totalSnos pairs, including removed ones, so a card survives
            // only if it is best under each.
            Winner.retain(best);

            // Only pairs that passed the filter feed scores; the others just constrain Winner.
            if (snosIndex < mFragment.normalSnos) {
                for (Card card : Test.listAsc())
                    if (scoreTable[snosIndex][card.index] == Max)
                        scores[card.index] += mFragment.SnosBonus[snosIndex] + 1.0;
            }

        }

        /**
         * True only when, for every Test card and each of the first Bros pairs, Trk[0] minus the
         * stored score reaches contractLevel; false at the first case below it, and true for an
         * empty Test.
         */
        private boolean BadPredict() {
            for (Card card : Test.listAsc()) {
                for (int player = 0; player < mFragment.Bros; player++) {
                    if (mFragment.Trk[0] - scoreTable[player][card.index] < mFragment.contractLevel)
                        return false;
                }
            }
            return true;
        }

        /**
         * Steps level down to minLevel, each time keeping the Test cards whose Trk[0] minus score
         * stays below level under all of the first Bros pairs; a step that would keep nothing ends
         * the narrowing and leaves Test unchanged. With Trk[0] 2, level 3 and scores -1 and 0, the
         * card gives 3 and 2 and is dropped.
         */
        private void Remiz(int level, int minLevel) {
            for (; level >= minLevel; level--) {
                CardSet kept = new CardSet();
                for (Card card : Test.listAsc()) {
                    boolean keep = true;
                    for (int player = 0; player < mFragment.Bros && keep; player++) {
                        if (mFragment.Trk[0] - scoreTable[player][card.index] >= level) {
                            keep = false;
                            break;
                        }
                    }
                    if (keep) {
                        kept.add(card);
                    }
                }
                if (kept.isEmpty()) {
                    return;
                }
                Test.replace(kept);
            }
        }

        public void run() {


            // Seats 1 and 2 get the unseen cards and the other open hand, which side depending on
            // playerIndex; the table cards are added back below so the search holds them.
            mFragment.Hnd[mFragment.playerIndex].replace(mFragment.SX);

            mFragment.Hnd[3 - mFragment.playerIndex].replace(mFragment.SS);

            // Test is the candidate set: any card of S when leading, otherwise cards of the led
            // suit, falling back to trumps and then to all of S.
            switch (mFragment.Hand0) {
                case 1:
                    OnDesk.clear();
                    Test.replace(mFragment.S);
                    break;
                case 2:
                    // One card played belongs to seat 2; with two, seats 1 and 2 played E1 and E2.
                    mFragment.Hnd[2].add(mFragment.E1);
                    OnDesk.replace(mFragment.E1);
                    Test.replace(mFragment.Sut).retain(mFragment.S);
                    if (Test.isEmpty()) {
                        Test.replace(mFragment.Kz).retain(mFragment.S);
                    }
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
                        Test.replace(mFragment.Kz).retain(mFragment.S);
                    }
                    if (Test.isEmpty()) {
                        Test.replace(mFragment.S);
                    }
                    break;
            }

            // Must run before the loop, which reads totalSnos and snosPairs from it.
            mFragment.generateSnosArray();

            lookOver = new LookOverPlay(mFragment.mProgressNotifier);
            // Winner starts as all of Test and each Brosok call narrows it.
            Winner.replace(Test);
            for (int k = 0; k < mFragment.totalSnos; k++) {
                Brosok(k);
                // Sends k * 100 / totalSnos after pair k, so with totalSnos 4 it reports 0, 25, 50
                // and 75.
                if (mFragment.mProgressNotifier != null)
                    mFragment.mProgressNotifier.onProgress(k * 100 / mFragment.totalSnos);
            }
            lookOver = null;

            // No card is best under every pair, so Test is narrowed by contract level over all
            // filtered pairs, then over one fewer each round, dropping the lower-weighted pairs at
            // the end first.
            if (Winner.isEmpty()) {
                mFragment.Bros = mFragment.normalSnos;

                do {
                    Remiz(mFragment.contractLevel, 1);
                    mFragment.Bros--;
                } while (mFragment.Bros != 0);

                mFragment.Bros = mFragment.normalSnos;

                // If every card already reaches the contract level, levels from 10 down to
                // contractLevel + 1 are applied the same way.
                if (BadPredict()) {
                    do {
                        Remiz(10, mFragment.contractLevel + 1);
                        mFragment.Bros--;
                    } while (mFragment.Bros != 0);
                }
            } else {
                // Otherwise only cards best under every pair remain.
                Test.replace(Winner);
            }

            // With more than one pair searched, LKernel values each card; the known discard leaves
            // the unknown hand only while the kernel is built.
            if (mFragment.totalSnos > 1) {
                mFragment.Hnd[mFragment.playerIndex].remove(mFragment.Fact[mFragment.playerIndex]);
                LKernel kernel = new LKernel(mFragment.Kz, mFragment.playerIndex,
                        mFragment.E1, mFragment.E2, mFragment.S,
                        mFragment.Hnd[1], mFragment.Hnd[2], false);
                mFragment.Hnd[mFragment.playerIndex].add(mFragment.Fact[mFragment.playerIndex]);
                // Min starts at 11 and takes the smallest non-negative TValue; negative values are
                // skipped.
                Min = 11;
                for (int k = 0; k <= 31; k++) {
                    if (kernel.TValue[k] >= 0) {
                        if (kernel.TValue[k] < Min) {
                            Min = kernel.TValue[k];
                        }
                    }
                }
                Winner.clear();
                for (int k = 0; k <= 31; k++) {
                    if (kernel.TValue[k] == Min) {
                        Winner.add(Card.CARDS[k]);
                    }
                }

                // Prefers Test cards in Winner; with no overlap, Test switches to Winner only when
                // Min is below N0.
                if (!CardSet.common(Winner, Test).isEmpty()) {
                    Test.retain(Winner);
                } else if (Min < mFragment.N0) {
                    Test.replace(Winner);
                }
            }

            // Picks the highest-scoring Test card over two descending ranges split at the trump
            // suit's first card; the strict comparison keeps the first card met on ties. Scores
            // start at 0 and only grow, so any Test card met beats -1.
            Max = -1;
            for (Card card : CardRangeBuilder.CardRangeDown.from(mFragment.Kz.firstCard().prev())) {
                if (Test.contains(card) && scores[card.index] > Max) {
                    Max = scores[card.index];
                    mFragment.Ee = card;
                }
            }
            for (Card card : CardRangeBuilder.CardRangeDown.to(mFragment.Kz.firstCard())) {
                if (Test.contains(card) && scores[card.index] > Max) {
                    Max = scores[card.index];
                    mFragment.Ee = card;
                }
            }

            // When not leading, the lowest Test card with the top score replaces that choice.
            if (mFragment.Hand0 > 1)
                for (Card card : Test.listAsc())
                    if (scores[card.index] == Max) {
                        mFragment.Ee = card;
                        break;
                    }
        }
    }

    /**
     * Builds up to ten discard pairs from the unseen cards in SX, one slot per suit combination,
     * filters them with Otsev, orders the survivors by the weight calcDiscard gives their slot,
     * and gives the tied top pairs a bonus and a seeded shuffle.
     */
    static final class GenerateSnosArray {

        private static final double Bonus = 1.1;

        private final FragmentPlayWhistOpen mFragment;

        private int handSize;
        private Card SnosCard;

        private final Card[][] candidateSnos = new Card[10][2];
        /**
         * Unfiltered pairs, used to append the removed ones after the filtered pairs.
         */
        private final Card[][] baseSnos = new Card[10][2];
        /**
         * Weights of the filtered pairs, kept in step with snosPairs while sorting.
         */
        private final double[] weights = new double[10];

        private final CardSet remainingCards = new CardSet();

        public GenerateSnosArray(FragmentPlayWhistOpen mFragment) {
            this.mFragment = mFragment;
        }

        /**
         * Writes the pair into slot index. With one discard card known and cardA not that card,
         * the pair is made to include it: it replaces cardB if they share a suit, else cardA if
         * they share a suit, otherwise the slot becomes Card.NONE and is skipped later.
         */
        private void NewSnos(Card cardA, Card cardB, int index) {
            candidateSnos[index][0] = cardA;
            candidateSnos[index][1] = cardB;

            if (handSize != 0 && cardA != SnosCard) {
                if (cardB.suit == SnosCard.suit) {
                    candidateSnos[index][1] = SnosCard;
                } else if (cardA.suit == SnosCard.suit) {
                    candidateSnos[index][0] = SnosCard;
                } else {
                    candidateSnos[index][0] = Card.NONE;
                }
            }

        }

        /**
         * Finds winners among remainingCards in each non-trump suit, then filters candidateSnos in
         * stages.
         */
        private void Otsev() {
            boolean keep;
            CardSet winners = new CardSet();

            for (Suit suit : Suit.SUITS) {
                if (suit == mFragment.Kz)
                    continue;

                // The three highest cards left in the suit; secondInRow and thirdInRow test index
                // gaps of 1 and 2 from the top.
                Card first = remainingCards.top(suit);
                Card second = remainingCards.suitMaxUnder(suit, first);
                Card third = remainingCards.suitMaxUnder(suit, second);

                boolean secondInRow = first.index - second.index == 1;
                boolean thirdInRow = first.index - third.index == 2;

                // One or two cards count their ace and an adjacent next card; three cards count an
                // ace, and a king or higher with an adjacent second counts both plus an adjacent
                // third; four to eight count the whole suit.
                switch (remainingCards.suitSize(suit)) {
                    case 1:
                    case 2:
                        if (first.rank == Rank.ACE) {
                            winners.add(first);
                            if (secondInRow) {
                                winners.add(second);
                            }
                        }
                        break;
                    case 3:
                        if (first.rank == Rank.ACE) {
                            winners.add(first);
                        }
                        if (first.rank.index >= Rank.KING.index && secondInRow) {
                            winners.add(first, second);
                            if (thirdInRow) {
                                winners.add(third);
                            }
                        }
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        winners.add(remainingCards.clone().retain(suit));
                }
            }

            // snosPairs is scratch here: each stage blanks dropped slots in it, and only a stage
            // leaving some pair is copied back into candidateSnos.
            ArrayUtils.copy(mFragment.snosPairs, candidateSnos);

            Card[][] backup = new Card[10][2];
            // Drops pairs of two trumps, then any pair with a trump, then pairs of two winners,
            // then pairs with a winner. A stage that would drop every pair is not applied and ends
            // the filtering; if that is the last stage, the two-winner stage is undone as well.
            for (int stage = 0; stage <= 3; stage++) {
                boolean nonempty = false;
                for (int k = 0; k <= 9; k++) {
                    // Empty slots are neither checked nor counted as survivors.
                    if (!candidateSnos[k][0].isValidCard)
                        continue;

                    switch (stage) {
                        case 0:
                            keep = candidateSnos[k][0].suit == mFragment.Kz &&
                                    candidateSnos[k][1].suit == mFragment.Kz;
                            break;
                        case 1:
                            keep = candidateSnos[k][0].suit == mFragment.Kz
                                    || candidateSnos[k][1].suit == mFragment.Kz;
                            break;
                        case 2:
                            keep = winners.contains(candidateSnos[k][0]) &&
                                    winners.contains(candidateSnos[k][1]);
                            break;
                        case 3:
                            keep = winners.contains(candidateSnos[k][0]) ||
                                    winners.contains(candidateSnos[k][1]);
                            break;
                        default:
                            keep = true;
                    }

                    // keep true marks the slot to drop; nonempty records whether any valid slot
                    // remains.
                    if (keep) {
                        mFragment.snosPairs[k][0] = Card.NONE;
                    } else {
                        nonempty = true;
                    }
                }

                if (nonempty) { // some pairs survive this filter
                    ArrayUtils.copy(backup, candidateSnos);
                    ArrayUtils.copy(candidateSnos, mFragment.snosPairs);
                } else {
                    if (stage == 3) {
                        ArrayUtils.copy(candidateSnos, backup);
                    }
                    break;
                }
            }
        }

        public void run() {
            handSize = 0;

            // Known discard cards fill slot 0 in ascending order; handSize ends as their count.
            for (Card card : mFragment.Fact[mFragment.playerIndex].listAsc())
                mFragment.snosPairs[0][handSize++] = card;

            if (handSize == 2) {
                // if we know both Snos cards
                mFragment.totalSnos = 1;
                mFragment.normalSnos = 1;
                mFragment.SnosBonus[0] = 0;
                return;
            } else if (handSize == 1) {
                // if we know one snos card
                SnosCard = mFragment.snosPairs[0][0];
            }

            // Everything outside the two known hands; Otsev judges winners from it and it seeds
            // the shuffle.
            remainingCards.
                    replace(CardSet.ALL).
                    remove(mFragment.S0, mFragment.initialOpponentCards);

            mFragment.divid();

            int savedHand = mFragment.hand;
            // Shifted to the unknown seat for calcDiscard and restored right after: hand 3 with
            // playerIndex 2 gives ((3 + 2 - 1) % 3) + 1 = 2.
            mFragment.hand = ((mFragment.hand + mFragment.playerIndex - 1) % 3) + 1;

            mFragment.PlayPhaseAnalysis = true;

            final FragmentHelperClasses.SuitTrickStatVariants variants = new FragmentHelperClasses.SuitTrickStatVariants();
            // Fills variants, read below by slot index for the weights.
            mFragment.calcDiscard(remainingCards, variants, candidateSnos);

            mFragment.hand = savedHand;

            // Blanks the first card of every slot so only slots NewSnos fills below are valid.
            for (int k = 0; k <= 9; k++) {
                candidateSnos[k][0] = Card.NONE;
            }

            int q;

            final int[] SuitCount = new int[4];
            final Card[][] SuitCard = new Card[4][8];

            // Groups SX by suit; with an ascending listing, positions 0 and 1 of a suit hold its
            // lowest cards.
            for (Card card : mFragment.SX.listAsc()) {
                int suitIndex = card.suit.index;
                SuitCard[suitIndex][SuitCount[suitIndex]] = card;
                SuitCount[suitIndex]++;
            }

            // Fixed layout: suit 0 takes slots 0 to 3 (own pair, then with suits 1, 2, 3), suit 1
            // slots 4 to 6, suit 2 slots 7 and 8, suit 3 slot 9. A suit with one card leaves its
            // own slot empty, and an absent suit skips its 4 - k slots so later suits keep their
            // positions.
            int snosIndex = 0;
            for (int k = 0; k <= 3; k++) {
                if (SuitCount[k] > 0) {
                    if (SuitCount[k] > 1) {
                        NewSnos(SuitCard[k][0], SuitCard[k][1], snosIndex);

                    }
                    snosIndex++;
                    for (q = k + 1; q <= 3; q++) {
                        if (SuitCount[q] > 0) {
                            NewSnos(SuitCard[k][0], SuitCard[q][0], snosIndex);
                        }
                        snosIndex++;
                    }
                } else {
                    snosIndex += 4 - k;
                }
            }


            ArrayUtils.copy(baseSnos, candidateSnos);

            Otsev();

            // Filtered pairs are packed to the front with their slot's weight.
            mFragment.normalSnos = 0;

            for (int k = 0; k <= 9; k++) {
                if (candidateSnos[k][0].isValidCard) {
                    mFragment.snosPairs[mFragment.normalSnos] = candidateSnos[k];
                    weights[mFragment.normalSnos] = variants.get(k).get(mFragment.Kz, mFragment.contractLevel);
                    mFragment.normalSnos++;
                }
            }

            // Pairs Otsev removed follow, searched but not scored.
            mFragment.totalSnos = mFragment.normalSnos;
            for (int k = 0; k <= 9; k++) {
                if (baseSnos[k][0].isValidCard && candidateSnos[k][0].isDummyCard) {
                    ArrayUtils.copy(mFragment.snosPairs[mFragment.totalSnos], baseSnos[k]);
                    mFragment.totalSnos++;
                }
            }

            if (mFragment.N0 >= 7) {
                mFragment.totalSnos = mFragment.normalSnos;
            }

            // Exchange sort puts the highest weights first, moving pairs and weights together.
            for (int k = 0; k <= mFragment.normalSnos - 2; k++) {
                for (int j = k + 1; j < mFragment.normalSnos; j++) {
                    if (weights[j] > weights[k]) {
                        ArrayUtils.exchange(mFragment.snosPairs, k, j);
                        ArrayUtils.exchange(weights, k, j);
                    }
                }
            }
            int frequent = 0;

            // After sorting, a pair equal to weights[0] ties the top: weights 3, 3, 2 give bonuses
            // 1.1, 1.1, 0 and frequent 2.
            for (int k = 0; k < mFragment.normalSnos; k++) {
                if (weights[k] < weights[0]) {
                    mFragment.SnosBonus[k] = 0;
                } else {
                    frequent++;
                    mFragment.SnosBonus[k] = Bonus;
                }
            }

            // Seeded from remainingCards, so the shuffle depends on the cards outside the known
            // hands.
            mFragment.mRandomProducer.setRandomSeed(remainingCards.toLong());

            // Shuffles only the first frequent pairs, which share one bonus, so SnosBonus stays in
            // line with them.
            for (q = frequent; q > 1; q--) {
                int i = q - 1;
                int j = mFragment.mRandomProducer.getNextRandom(q);
                ArrayUtils.exchange(mFragment.snosPairs, i, j);
            }
        }
    }
}
