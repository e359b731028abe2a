/*
 * Evaluates a bidding hand in a trick-taking card game with a two-card widow. performBid estimates
 * what passing, misere and each trick contract are worth and stores the chosen bid;
 * performContract later picks the contract to play and the two cards to lay away. PerformBid
 * builds a short-suit prognosis, reworked by LongSuit when a suit has five or more cards, and
 * averages discard analysis over every possible widow pair before handing the results to Choice,
 * which writes MyBid, BestCont and FinCont. PerformContract scores up to ten discard variants,
 * takes the best contract at or above MyBid, may lower it through Reduction or turn it into
 * no-trump, and writes FinCont and the fragment's Discard. The nested classes share state only
 * through the fragment's fields, so MinBid, OpBid and the misere flags must be set before
 * performBid, and MyBid before performContract.
 */
package com.fendezo.core.library;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Rank;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.interfaces.GamePlayer;
import com.fendezo.core.game.interfaces.ProgressNotifier;
import com.fendezo.core.optional.RandomProducer;
import com.fendezo.core.utils.ArrayUtils;

import java.util.Set;

/**
 * The evaluations compared here come from methods this class inherits rather than defines:
 * analyze, calcDiscard, calcMisereDiscard, analyzeMisere, divid, dividend and processSuitMax. The
 * public fields below carry inputs to the bidding and its results between calls.
 */
public class FragmentBid extends Fragment {
    /**
     * When true, Choice considers nothing but misere without widow: it bids BID_MISERE_NW if that
     * prognosis is under the threshold, and otherwise stays at pass.
     */
    public boolean LastMiz;
    /**
     * When false, PerformBid starts MisereTrickPrognosis at 1000 and PoorStudent skips
     * analyzeMisere; Choice clamps the prognosis to 9.99 before using it.
     */
    public boolean MisereAllowed;
    /**
     * When false, the no-widow misere prognosis is fixed at 1000 instead of coming from
     * analyzeMisere of the bare hand.
     */
    public boolean MisereNoWidowAllowed;
    /**
     * Choice only compares this bid's index with BID_PASS's index; a higher index counts as an
     * opponent having bid.
     */
    public Bid OpBid;
    /**
     * Lowest bid this player may make. Choice maps misere to 9 spades and misere without widow to
     * 10 spades before reading its level and trump.
     */
    public Bid MinBid = Bid.BID_NONE;
    /**
     * Contract with the highest widow-averaged value found by Choice, or BID_NONE when every value
     * is negative.
     */
    public Bid BestCont = Bid.BID_NONE;
    /**
     * Contract the player intends to play: Choice sets it to the highest contract with a positive
     * value, and PerformContract overwrites it once the widow is known.
     */
    public Bid FinCont = Bid.BID_NONE;
    /**
     * Bid chosen by Choice. PerformContract uses it to decide between misere and a trick contract,
     * and as the lower bound for the contract's level and trump.
     */
    public Bid MyBid = Bid.BID_NONE;
    /**
     * Length of the longest suit in hand, written by PerformBid.run and read by Choice and
     * PoorStudent.
     */
    public int Length;
    /**
     * Source of the random picks among equally scored discard variants.
     */
    final RandomProducer mRandomProducer;


    public FragmentBid(GamePlayer player, Set<PlayerOption> playerOptionSet) {
        super(player, playerOptionSet);
        mRandomProducer = player.getGameContext().getRandomProducer();
    }

    /**
     * Scores every contract for a hand whose discard is already fixed in Discard, writing the
     * results into trickValues and recording that discard as variant 0 of discardOptions. It
     * rewrites mPlayerCards in place, so callers must save and restore the hand, as
     * PerformContract.run does with plCards.
     */
    void analyzeNext(FragmentHelperClasses.SuitTrickArrayDouble trickValues, Card[][] discardOptions) {
        final int[] suitCounts = new int[4];
        int i = 0;
        // For each discarded card, lowest first, every held card of the same suit with a lower
        // index is replaced by its next() card. The inner loop runs from the highest card down, so
        // each replacement is added only after the card that held that place has moved.
        for (Card card : Discard.listAsc()) {
            for (Card card2 : CardSet.ofSuit(card.suit).listDesc()) {
                if (mPlayerCards.contains(card2) && card2.index < card.index) {
                    mPlayerCards.remove(card2).add(card2.next());
                }
            }
            // Only the first card of the discarded suit is stored, not the discard itself, and
            // suitCounts counts the discards per suit for analyze. This needs Discard to hold at
            // most two cards, the size of discardOptions[0].
            discardOptions[0][i++] = card.suit.firstCard();
            suitCounts[card.suit.index]++;
        }
        // Two discards from one suit would give two equal entries, so the second is moved to the
        // next card to keep the pair distinct.
        if (discardOptions[0][0] == discardOptions[0][1]) {
            discardOptions[0][1] = discardOptions[0][1].next();
        }
        // mTrumpLength becomes the longest suit length of the rewritten hand; PerformContract.run
        // reads it for its switch to no-trump.
        mTrumpLength = 0;
        for (Suit suit : Suit.SUITS) {
            int count = mPlayerCards.suitSize(suit);
            if (count > mTrumpLength) {
                mTrumpLength = count;
            }
        }
        FOnlyNoTrump = false;
        // Contracts that analyze leaves unscored keep -10000, the value PerformContract.run checks
        // for when no contract is playable.
        trickValues.fill(-10000.0d);
        analyze(mPlayerCards, suitCounts, trickValues);
    }

    /**
     * Runs the whole auction evaluation; the results land in MyBid, BestCont, FinCont and Length.
     */
    public void performBid() {
        new PerformBid(this).run();
    }

    /**
     * Hands the work to a fresh Choice, which copies MinBid, Length and hand when it is built, so
     * those fields must be set before this call.
     */
    protected void choice(double RaspasPrognosis, double MisereTrickPrognosis, double MisereNoWidowPrognosis, FragmentHelperClasses.WidowStat widowStat, Suit longSuit) {
        new Choice(this).run(RaspasPrognosis, MisereTrickPrognosis, MisereNoWidowPrognosis, widowStat, longSuit);
    }


    /**
     * Picks the final contract and discard after the widow. manyFigureCards selects the full
     * ten-variant discard search instead of scoring only the discard already held in Discard.
     */
    public void performContract(boolean manyFigureCards) {
        new PerformContract(this).run(manyFigureCards);
    }


    /**
     * Holds one contract decision. discardOptions receives up to ten two-card discard variants and
     * trickValues the best value per contract; level, Trump and discardIndex hold the running
     * choice that run and Reduction refine. mPlayerCards and Discard refer to the fragment's own
     * sets, so replace calls on them change the fragment.
     */
    @SuppressWarnings("WeakerAccess")
    static final class PerformContract {
        private final Card[][] discardOptions = new Card[10][2];
        private final FragmentBid mFragment;
        private final Bid MyBid;
        private final ProgressNotifier mProgressNotifier;
        private final CardSet mPlayerCards;
        private final CardSet Discard;
        private final int hand;
        private int discardIndex;
        private int level;
        private int myLevel;
        private Suit Trump;
        private Suit MySuit;
        private FragmentHelperClasses.SuitTrickArrayDouble trickValues;

        public PerformContract(FragmentBid fragmentBid) {
            ArrayUtils.fill(this.discardOptions, Card.NONE);
            this.mFragment = fragmentBid;
            // MyBid and hand are copied once here, so later changes to those fragment fields are
            // not seen by this object.
            this.MyBid = this.mFragment.MyBid;
            this.mProgressNotifier = this.mFragment.mProgressNotifier;
            this.mPlayerCards = this.mFragment.mPlayerCards;
            this.Discard = this.mFragment.Discard;
            this.hand = this.mFragment.hand;
        }

        /**
         * Half the dividend gap between eight and seven tricks of a whisted 7 no-trump, scaled by
         * level − 5: level 6 gives one half-gap and level 8 gives three. run switches a suit
         * contract to no-trump when the suit's edge is below 1.5 times this cost.
         */
        private double WhistTrickCost(int level) {
            return 0.5d * (this.mFragment.dividend(Bid.BID_7_NO_TRUMP, Whist.WHIST, Whist.WHIST, 8, 0, 2) - this.mFragment.dividend(Bid.BID_7_NO_TRUMP, Whist.WHIST, Whist.WHIST, 7, 0, 3)) * ((double) (level - 5));
        }

        // Lowers a jumped contract to the number of tricks a look-over play of a typical opponents' layout promises.
        private void Reduction() {
            // Continues only for a suit contract that can drop one level and still rank at or
            // above MyBid: either level − 1 exceeds myLevel, or it equals myLevel and Trump's
            // index is not below MySuit's.
            if (!(this.Trump == Suit.NO_TRUMP || (this.level - 1 <= this.myLevel && (this.level - 1 != this.myLevel || this.Trump.index < this.MySuit.index)))) {
                // cards held neither by this player nor in the chosen discard
                CardSet outsideCards = CardSet.ALL.without(this.mPlayerCards).without(this.discardOptions[this.discardIndex][0], this.discardOptions[this.discardIndex][1]);
                int i;
                int i2;
                // kz2 counts held cards per slot and sz holds the suits in the same slot order. kz
                // is the number of outside cards per slot given to cardSet, and n is a per-suit
                // quota of cards still to take.
                int[] kz2 = new int[4];
                Suit[] sz = new Suit[4];
                int[] kz = new int[4];
                int[] n = new int[4];
                System.arraycopy(Suit.SUITS, 0, sz, 0, Suit.SUITS.length);
                Card[] listAsc = this.mPlayerCards.listAsc();
                int length = listAsc.length;
                for (i = 0; i < length; i++) {
                    Card card = listAsc[i];
                    kz2[card.suit.index] = kz2[card.suit.index] + 1;
                }
                // Trump moves to slot 0, and the loop below orders slots 1 to 3 by descending
                // count, swapping sz alongside so that sz[3] ends as the shortest side suit.
                // Example: counts {2,3,1,4} with trump at index 3 become {4,3,1,2} after the swap,
                // then {4,3,2,1}.
                ArrayUtils.exchange(kz2, 0, this.Trump.index);
                ArrayUtils.exchange(sz, 0, this.Trump.index);
                for (i = 1; i <= 2; i = i2) {
                    i2 = i + 1;
                    int i3 = i2;
                    while (i3 <= 3) {
                        if (kz2[i3] > kz2[i]) {
                            ArrayUtils.exchange(kz2, i, i3);
                            ArrayUtils.exchange(sz, i, i3);
                        }
                        i3++;
                    }
                }
                // The trump length selects a fixed pattern for kz. With 3 or 4 trumps the pattern
                // also depends on the side-suit shape, and with 5 trumps on the longest side suit.
                // Any other trump length, or five trumps with a longest side suit of two, returns
                // with the contract unchanged.
                switch (kz2[0]) {
                    case 3:
                        kz[0] = 4;
                        if (kz2[2] == 3) {
                            kz[1] = 1;
                            kz[2] = 1;
                            kz[3] = 4;
                            break;
                        }
                        kz[1] = 2;
                        kz[2] = 2;
                        kz[3] = 2;
                        break;
                    case 4:
                        kz[0] = 3;
                        kz[2] = 2;
                        if (kz2[1] == 4) {
                            kz[1] = 1;
                            kz[3] = 4;
                            break;
                        }
                        kz[1] = 2;
                        kz[3] = 3;
                        break;
                    case 5:
                        kz[0] = 3;
                        kz[3] = 3;
                        switch (kz2[1]) {
                            case 2:
                                return;
                            case 3:
                                kz[1] = 2;
                                kz[2] = 2;
                                break;
                            case 4:
                                kz[1] = 1;
                                kz[2] = 3;
                                break;
                            case 5:
                                kz[1] = 0;
                                kz[2] = 4;
                                break;
                        }
                        break;
                    default:
                        return;
                }
                int discardTrumps = 0;
                for (i2 = 0; i2 <= 1; i2++) {
                    if (this.discardOptions[this.discardIndex][i2].suit == this.Trump) {
                        discardTrumps++;
                    }
                }
                // Trumps laid away in the chosen discard shift count from the trump slot to the
                // shortest-suit slot. When trump is short, this happens only if both discards are
                // trumps; with five trumps, each discarded trump shifts one.
                if (kz2[0] < 5 && discardTrumps == 2) {
                    kz[0] = kz[0] - 1;
                    kz[3] = kz[3] + 1;
                } else if (kz2[0] == 5) {
                    kz[0] = kz[0] - discardTrumps;
                    kz[3] = kz[3] + discardTrumps;
                }
                // cardSet first takes, from the highest outside cards, kz[0] trumps and all but
                // one of the shortest suit's quota. It then takes, from the lowest outside cards,
                // the middle suits' quotas and one low card of the shortest suit.
                CardSet cardSet = new CardSet();
                n[sz[0].index] = kz[0];
                n[sz[3].index] = kz[3] - 1;
                for (Card card : outsideCards.listDesc()) {
                    if (n[card.suit.index] > 0) {
                        cardSet.add(card);
                        n[card.suit.index] = n[card.suit.index] - 1;
                    }
                }
                n[sz[1].index] = kz[1];
                n[sz[2].index] = kz[2];
                n[sz[3].index] = 1;
                for (Card card : outsideCards.listAsc()) {
                    if (n[card.suit.index] > 0) {
                        cardSet.add(card);
                        n[card.suit.index] = n[card.suit.index] - 1;
                    }
                }
                // j holds the candidate opening cards: the player's own cards when hand is 1, the
                // outside cards not in cardSet when hand is 2, and cardSet's cards when hand is 3.
                CardSet j = new CardSet();
                switch (this.hand) {
                    case 1:
                        j.replace(this.mPlayerCards);
                        break;
                    case 2:
                        j.replace(outsideCards).remove(cardSet);
                        break;
                    case 3:
                        j.replace(cardSet);
                        break;
                }
                // The deal for the look-over play is this player's hand, cardSet and the remaining
                // outside cards, with Trump as the trump suit.
                LookOverPlay lookOverPlay = new LookOverPlay(this.mProgressNotifier);
                lookOverPlay.InitiateCards(this.mPlayerCards, cardSet, outsideCards.without(cardSet), this.Trump);
                int promisedTricks = -1;
                int i5 = Integer.MAX_VALUE;
                for (Card card : j.listAsc()) {
                    // The first argument maps hand 1 to 0, hand 2 to 2 and hand 3 to 1. Each
                    // candidate lead is tried, and count.W[0] is tracked both as a maximum in
                    // promisedTricks and as a minimum in i5.
                    LookOver.Count count = lookOverPlay.calculateCount((4 - this.hand) % 3, CardSet.EMPTY.toLong(), LookOverUtils.newCardSet(card), LookOverUtils.newCardSet(this.mPlayerCards, outsideCards));
                    if (count.W[0] > promisedTricks) {
                        promisedTricks = count.W[0];
                    }
                    if (count.W[0] < i5) {
                        i5 = count.W[0];
                    }
                }
                // When the player leads, it picks its best lead; otherwise an opponent leads, so
                // the lowest count over all leads is used.
                if (this.hand != 1) {
                    promisedTricks = i5;
                }
                if (promisedTricks < this.level) {
                    // Steps level down while the count is still short and one level lower still
                    // ranks at or above MyBid. Example: myLevel 6, level 9 and 7 tricks promised:
                    // 9 drops to 8, then to 7, where the loop stops because 7 is no longer below
                    // the level.
                    while (promisedTricks < this.level && (this.level - 1 > this.myLevel || (this.level - 1 == this.myLevel && this.Trump.index >= this.MySuit.index))) {
                        this.level--;
                    }
                    // i5 now keeps the lowered level, while level is set to the promised count, at
                    // least 6, as the base for the no-trump comparison.
                    i5 = this.level;
                    if (promisedTricks < 6) {
                        promisedTricks = 6;
                    }
                    this.level = promisedTricks;
                    // Any no-trump level from myLevel to 10 whose value beats the current contract
                    // replaces it; after a switch, each later level is compared with the no-trump
                    // value just taken.
                    for (int ntLevel = this.myLevel; ntLevel <= 10; ntLevel++) {
                        if (this.trickValues.get(Suit.NO_TRUMP, ntLevel) > this.trickValues.get(this.Trump, this.level)) {
                            this.Trump = Suit.NO_TRUMP;
                            this.level = ntLevel;
                        }
                    }
                    // Without a switch, Trump still compares below NO_TRUMP, and the level from
                    // the stepping loop is restored.
                    if (this.Trump.compareTo(Suit.NO_TRUMP) < 0) {
                        this.level = i5;
                    }
                }
            }
        }

        /**
         * Fills the discard variants and trickValues, picks the best-valued contract at or above
         * MyBid, may reduce it or turn it into no-trump, and then writes FinCont and the chosen
         * discard into Discard. Only the trick-contract path reports progress, at 30, 60 and 80.
         */
        public void run(boolean manyFigureCards) {
            int i;
            this.discardIndex = 0;
            this.Trump = Suit.SPADES;
            this.level = 0;
            int[] kz = new int[10];
            // This local Discard is the hand plus the field Discard, the cards from which each
            // variant lays two away; the field itself later receives the chosen pair.
            CardSet Discard = this.mPlayerCards.clone().add(this.Discard);
            double[] ded_NS = new double[10];
            CardSet plCards = new CardSet();
            this.trickValues = new FragmentHelperClasses.SuitTrickArrayDouble();
            FragmentHelperClasses.SuitTrickArrayInteger variantIndex = new FragmentHelperClasses.SuitTrickArrayInteger();
            FragmentHelperClasses.SuitTrickStatVariants calculatedValues = new FragmentHelperClasses.SuitTrickStatVariants();
            // For misere, calcMisereDiscard scores the ten variants into ded_NS and the lowest
            // score wins.
            if (this.MyBid == Bid.BID_MISERE) {
                this.mFragment.calcMisereDiscard(Discard, ded_NS, this.discardOptions);
                double MinMis = 100.0d;
                i = 0;
                // Ties are collected in kz and one of them is drawn at random. Example: ded_NS
                // values 2, 1, 1 followed by larger ones give MinMis 1, kz {1, 2} and a random
                // pick from two.
                for (int variant = 0; variant <= 9; variant++) {
                    if (ded_NS[variant] <= MinMis) {
                        if (ded_NS[variant] < MinMis) {
                            MinMis = ded_NS[variant];
                            i = 0;
                        }
                        kz[i] = variant;
                        i++;
                    }
                }
                this.discardIndex = kz[this.mFragment.mRandomProducer.getNextRandom(i)];
                this.Discard.replace(this.discardOptions[this.discardIndex]);
                this.mFragment.FinCont = Bid.BID_MISERE;
            } else {
                this.mFragment.divid();
                // plCards saves the hand because analyzeNext rewrites mPlayerCards; the hand is
                // restored after the contract is chosen.
                plCards.replace(this.mPlayerCards);
                // With manyFigureCards, calcDiscard scores every variant. For each contract, the
                // best value over all variants is kept, and variantIndex records a randomly chosen
                // variant among the ties.
                if (manyFigureCards) {
                    this.mFragment.calcDiscard(Discard, calculatedValues, this.discardOptions);
                    i = 0;
                    for (Suit suit : Suit.TRUMPS) {
                        for (int lvl : Bid.LEVELS) {
                            // Starting at -10001, one below the -10000 used for unscored
                            // contracts, lets a variant scored -10000 still enter the tie list.
                            this.trickValues.set(suit, lvl, -10001.0d);
                            for (int variant = 0; variant <= 9; variant++) {
                                double CurrentTricks = calculatedValues.get(variant).get(suit, lvl);
                                if (CurrentTricks >= this.trickValues.get(suit, lvl)) {
                                    if (CurrentTricks > this.trickValues.get(suit, lvl)) {
                                        this.trickValues.set(suit, lvl, CurrentTricks);
                                        i = 0;
                                    }
                                    kz[i] = variant;
                                    i++;
                                }
                            }
                            variantIndex.set(suit, lvl, kz[this.mFragment.mRandomProducer.getNextRandom(i)]);
                        }
                    }
                } else {
                    // Otherwise only the discard already held in Discard is scored; analyzeNext
                    // writes it as variant 0, and variantIndex is cleared.
                    this.mFragment.analyzeNext(this.trickValues, this.discardOptions);
                    variantIndex.clear();
                }
                if (this.mProgressNotifier != null) {
                    this.mProgressNotifier.onProgress(30);
                }
                this.MySuit = this.MyBid.trump;
                this.myLevel = this.MyBid.level;
                // The strict comparison keeps the first best entry, so on ties lower levels win
                // over higher ones and earlier suits in Suit.TRUMPS over later ones. At myLevel,
                // only trumps whose index is at least MySuit's qualify.
                double AverageValue = -10001.0d;
                int lvl = this.myLevel;
                while (lvl <= 10) {
                    for (Suit suit : Suit.TRUMPS) {
                        if ((lvl > this.myLevel || suit.index >= this.MySuit.index) && this.trickValues.get(suit, lvl) > AverageValue) {
                            AverageValue = this.trickValues.get(suit, lvl);
                            this.level = lvl;
                            this.Trump = suit;
                            this.discardIndex = variantIndex.get(suit, lvl);
                        }
                    }
                    lvl++;
                }
                // Reduction runs only on the single-discard path, and only when the player option
                // asks for it.
                if (this.mFragment.mPlayerOptionSet.contains(PlayerOption.Reduction) && !manyFigureCards) {
                    Reduction();
                }
                // With a longest suit of exactly three, a positive suit contract whose edge over
                // no-trump at the same level is below 1.5 times WhistTrickCost becomes no-trump.
                // It then takes that level's no-trump discard variant.
                if (this.mFragment.mTrumpLength == 3 && this.trickValues.get(this.Trump, this.level) > 0.0d && this.trickValues.get(this.Trump, this.level) - this.trickValues.get(Suit.NO_TRUMP, this.level) < WhistTrickCost(this.level) * 1.5d) {
                    this.Trump = Suit.NO_TRUMP;
                    this.discardIndex = variantIndex.get(Suit.NO_TRUMP, this.level);
                }
                if (this.mProgressNotifier != null) {
                    this.mProgressNotifier.onProgress(60);
                }
                this.mFragment.FinCont = Bid.getOrdinal(this.level, this.Trump);
                // With abandon3Allowed, the contract is given up as BID_WITHOUT_3 whenever the
                // dividend for −3 tricks at this level's no-trump exceeds the best contract value.
                if (this.mFragment.mConventions.abandon3Allowed && this.mFragment.dividend(Bid.getOrdinal(this.level, Suit.NO_TRUMP), Whist.NONE, Whist.NONE, -3, 0, 0) > AverageValue) {
                    this.mFragment.FinCont = Bid.BID_WITHOUT_3;
                }
                this.mPlayerCards.replace(plCards);
                // AverageValue equal to -10000 means no contract scored above the fill value. In
                // that case no discard is written, and FinCont becomes 10 no-trump, or 10 in the
                // last suit from rangeOfSuits(Trump) that holds at least four cards.
                if (AverageValue != -10000.0d) {
                    this.Discard.replace(this.discardOptions[this.discardIndex]);
                } else {
                    this.mFragment.FinCont = Bid.BID_10_NO_TRUMP;
                    for (Suit suit : Suit.rangeOfSuits(this.Trump)) {
                        if (this.mPlayerCards.suitSize(suit) >= 4) {
                            this.mFragment.FinCont = Bid.getOrdinal(10, suit);
                        }
                    }
                }
                if (this.mProgressNotifier != null) {
                    this.mProgressNotifier.onProgress(80);
                }
            }
        }
    }

    /**
     * Turns the prognoses into MyBid: pass, a trick contract at the minimum allowed bid, misere,
     * or misere without widow. It also sets BestCont and FinCont from widowStat, and weighs pass
     * and misere against widowStat's contract values through dividend.
     */
    @SuppressWarnings("WeakerAccess")
    static final class Choice {
        private static final double CoefMiz = 0.55d;
        private static final double CoefMiz2 = 0.55d;
        private final FragmentBid mFragment;
        private final Bid MinBid;
        private final int Length;
        private final int hand;

        /**
         * Gives the value of passing with P expected tricks by blending dividend calls whose three
         * trick counts always sum to ten. Example: P = 2 gives (5·dividend(2,5,3) +
         * 2·dividend(2,2,6)) / 7, while P of 9 or more uses (P, 0, 10 − P).
         */
        private double predictPass(int P) {
            switch (P) {
                case 0:
                case 1:
                    return this.mFragment.dividend(Bid.BID_PASS, Whist.NONE, Whist.NONE, P, 5, 5 - P);
                case 2:
                case 3:
                    return ((this.mFragment.dividend(Bid.BID_PASS, Whist.NONE, Whist.NONE, P, 5, 5 - P) * 5.0d) + (this.mFragment.dividend(Bid.BID_PASS, Whist.NONE, Whist.NONE, P, P, 10 - (P * 2)) * 2.0d)) / 7.0d;
                case 4:
                case 5:
                case 6:
                    return this.mFragment.dividend(Bid.BID_PASS, Whist.NONE, Whist.NONE, P, 3, 7 - P);
                case 7:
                    return ((this.mFragment.dividend(Bid.BID_PASS, Whist.NONE, Whist.NONE, 7, 2, 1) * 4.0d) + this.mFragment.dividend(Bid.BID_PASS, Whist.NONE, Whist.NONE, 7, 3, 0)) / 5.0d;
                case 8:
                    return (this.mFragment.dividend(Bid.BID_PASS, Whist.NONE, Whist.NONE, 8, 1, 1) + this.mFragment.dividend(Bid.BID_PASS, Whist.NONE, Whist.NONE, 8, 2, 0)) / 2.0d;
                default:
                    return this.mFragment.dividend(Bid.BID_PASS, Whist.NONE, Whist.NONE, P, 0, 10 - P);
            }
        }

        /**
         * MinBid, Length and hand are copied here, so Choice works with the values they held when
         * performBid reached choice.
         */
        public Choice(FragmentBid fragmentBid) {
            this.mFragment = fragmentBid;
            this.MinBid = this.mFragment.MinBid;
            this.Length = this.mFragment.Length;
            this.hand = this.mFragment.hand;
        }

        public void run(double RaspasPrognosis, double MisereTrickPrognosis, double MisereNoWidowPrognosis, FragmentHelperClasses.WidowStat widowStat, Suit longSuit) {
            // RaspasPrognosis is split into its whole part RP and a fraction, and BP1 interpolates
            // linearly between predictPass(RP) and predictPass(RP + 1). Example: 2.4 gives BP +
            // 0.4·(predictPass(3) − BP).
            int RP = (int) RaspasPrognosis;
            double BP = predictPass(RP);
            double BP1 = BP + ((predictPass(RP + 1) - BP) * (RaspasPrognosis - RP));
            // Clamping to 9.99 keeps MP at 9 or below, so MP + 1 and 9 − MP stay within ten
            // tricks; MB1 interpolates the misere value the same way.
            if (MisereTrickPrognosis > 9.99d) {
                MisereTrickPrognosis = 9.99d;
            }
            int MP = (int) MisereTrickPrognosis;
            double MB = this.mFragment.dividend(Bid.BID_MISERE, Whist.NONE, Whist.NONE, MP, 0, 10 - MP);
            double MB1 = MB + ((this.mFragment.dividend(Bid.BID_MISERE, Whist.NONE, Whist.NONE, MP + 1, 0, 9 - MP) - MB) * (MisereTrickPrognosis - ((double) MP)));
            double MisereBid0 = this.mFragment.dividend(Bid.BID_MISERE, Whist.NONE, Whist.NONE, 0, 0, 10);
            // Sets the threshold for misere prognoses: the 0-trick misere value divided by its gap
            // to the 1-trick value, times 1.1. Example: values 10 and −10 give 10 / 20 × 1.1 =
            // 0.55.
            double MisereNoWidowBid = MisereBid0 / (MisereBid0 - this.mFragment.dividend(Bid.BID_MISERE, Whist.NONE, Whist.NONE, 1, 0, 9)) * 2.0d * 0.55d;
            int TA = this.mFragment.mPlayerCards.aceCount();
            // Pass is the default, and every path that sets no other bid keeps it.
            this.mFragment.MyBid = Bid.BID_PASS;
            if (this.mFragment.LastMiz) {
                if (MisereNoWidowPrognosis < MisereNoWidowBid) {
                    this.mFragment.MyBid = Bid.BID_MISERE_NW;
                }
                return;
            }
            Bid _MB;
            // Misere minimums are mapped to 9 spades and 10 spades, so _MB is always a trick
            // contract whose level and trump bound the search.
            switch (this.MinBid) {
                case BID_MISERE:
                    _MB = Bid.BID_9_SPADES;
                    break;
                case BID_MISERE_NW:
                    _MB = Bid.BID_10_SPADES;
                    break;
                default:
                    _MB = this.MinBid;
                    break;
            }
            int Level0 = _MB.level;
            Suit Trump0 = _MB.trump;
            double maxSb = Integer.MIN_VALUE;
            // fn 0 is the long suit and fn 1 is no-trump. At Level0 the long suit counts only if
            // it ranks at or above Trump0, while no-trump always counts. BestCont follows the
            // maximum, and FinCont is overwritten by each positive value, so the highest such
            // contract remains, with no-trump after suit at the same level.
            for (int level = Level0; level <= 10; level++) {
                for (int fn = 0; fn <= 1; fn++) {
                    if (level > Level0 || longSuit.index >= Trump0.index || fn == 1) {
                        double sb = widowStat.get(fn, level);
                        if (sb > maxSb) {
                            this.mFragment.BestCont = fn == 0 ? Bid.getOrdinal(level, longSuit) : Bid.getOrdinal(level, Suit.NO_TRUMP);
                            maxSb = sb;
                        }
                        if (sb > 0.0d) {
                            this.mFragment.FinCont = fn == 0 ? Bid.getOrdinal(level, longSuit) : Bid.getOrdinal(level, Suit.NO_TRUMP);
                        }
                    }
                }
            }
            // When all values are negative, both contracts are cleared. If maxSb still beats
            // misere and pass, the method ends here and bids _MB only when OpBid is at most pass;
            // otherwise misere is still considered below.
            if (maxSb < 0.0d) {
                this.mFragment.BestCont = Bid.BID_NONE;
                this.mFragment.FinCont = Bid.BID_NONE;
                if (maxSb > MB1 && maxSb > BP1) {
                    if (this.mFragment.OpBid.index <= Bid.BID_PASS.index) {
                        this.mFragment.MyBid = _MB;
                        return;
                    }
                    return;
                }
            } else if (maxSb > MB1 || this.MinBid.index > Bid.BID_MISERE_NW.index || (this.MinBid.index > Bid.BID_MISERE.index && MisereNoWidowPrognosis >= MisereNoWidowBid)) {
                // The contract is bid when it beats passing or an opponent has bid. Otherwise hand
                // 1 bids with fewer than three aces or a suit of five or more, and hand 2 with
                // fewer than two aces or such a suit.
                if (maxSb > BP1 || this.mFragment.OpBid.index > Bid.BID_PASS.index) {
                    this.mFragment.MyBid = _MB;
                    return;
                } else if ((this.hand == 1 && (TA < 3 || this.Length >= 5)) || (this.hand == 2 && (TA < 2 || this.Length >= 5))) {
                    this.mFragment.MyBid = _MB;
                    return;
                }
            }
            // Misere is chosen when it beats passing, or when its trick prognosis is under the
            // threshold and either an opponent has bid or hand is 1 or 2. Plain misere needs
            // MinBid at or below BID_MISERE. Between 9 spades and misere without widow only
            // BID_MISERE_NW remains, and only with a no-widow prognosis under the threshold.
            if (MB1 > BP1 || (MisereTrickPrognosis < MisereNoWidowBid && (this.mFragment.OpBid.index > Bid.BID_PASS.index || this.hand < 3))) {
                if (this.MinBid.index <= Bid.BID_MISERE.index) {
                    this.mFragment.MyBid = Bid.BID_MISERE;
                } else if (Bid.BID_9_SPADES.index <= this.MinBid.index && this.MinBid.index <= Bid.BID_MISERE_NW.index && MisereNoWidowPrognosis < MisereNoWidowBid) {
                    this.mFragment.MyBid = Bid.BID_MISERE_NW;
                }
            }
        }
    }

    /**
     * Gathers the inputs for Choice: rankBySuit and suitCounts from the hand, RaspasPrognosis from
     * the short suits, and widowStat and MisereTrickPrognosis averaged over every possible widow.
     */
    @SuppressWarnings("WeakerAccess")
    static final class PerformBid {
        /**
         * widowStat accumulates, per level, the averaged best suit value in row 0 and the averaged
         * no-trump value in row 1.
         */
        final FragmentHelperClasses.WidowStat widowStat = new FragmentHelperClasses.WidowStat();
        final FragmentBid mFragment;
        final CardSet mPlayerCards;
        final ProgressNotifier mProgressNotifier;
        /**
         * rankBySuit[s] lists the rank indexes of the held cards of suit s in listAsc order, and
         * suitCounts[s] says how many entries are filled.
         */
        final int[][] rankBySuit = new int[4][8];
        final int[] suitCounts = new int[4];
        final int[] Desc;
        double RaspasPrognosis = 0.0d;
        /**
         * run sets this before accumulating into it, and PoorStudent may replace it.
         */
        double MisereTrickPrognosis;

        public PerformBid(FragmentBid fragmentBid) {
            this.mFragment = fragmentBid;
            this.mPlayerCards = fragmentBid.mPlayerCards;
            this.mProgressNotifier = fragmentBid.mProgressNotifier;
            for (Card card : this.mPlayerCards.listAsc()) {
                final int i = card.suit.index;
                this.rankBySuit[i][this.suitCounts[i]] = card.rank.index;
                this.suitCounts[i] = this.suitCounts[i] + 1;
            }
            this.Desc = Consts.Desc0;
        }

        /**
         * Scores the bare hand with no discard, passing analyze a fresh counts array, and
         * overwrites widowStat with the result: row 0 takes the best suit per level from 6 to 10,
         * row 1 the no-trump value. With misere allowed, the misere prognosis is replaced by
         * analyzeMisere of the hand.
         */
        private void PoorStudent() {
            this.mFragment.mTrumpLength = this.mFragment.Length;
            this.mFragment.FOnlyNoTrump = false;
            int[] kz = new int[4];
            FragmentHelperClasses.SuitTrickArrayDouble trickValues = new FragmentHelperClasses.SuitTrickArrayDouble();
            trickValues.fill(-10000.0d);
            this.mFragment.analyze(this.mPlayerCards, kz, trickValues);
            for (int level = 6; level <= 10; level++) {
                this.widowStat.set(0, level, -10000.0d);
                for (Suit suit : Suit.SUITS) {
                    if (trickValues.get(suit, level) > this.widowStat.get(0, level)) {
                        this.widowStat.set(0, level, trickValues.get(suit, level));
                    }
                }
                this.widowStat.set(1, level, trickValues.get(Suit.NO_TRUMP, level));
            }
            if (this.mFragment.MisereAllowed) {
                this.MisereTrickPrognosis = this.mFragment.analyzeMisere(this.mPlayerCards, kz);
            }
        }

        private void longSuit() {
            new LongSuit(this).run();
        }

        public void run() {
            // Suits of one to four cards add their Z1[0] entry to RaspasPrognosis. Voids and suits
            // of five or more add nothing here; the longer suits are handled by LongSuit.
            for (int suitIndex = 0; suitIndex <= 3; suitIndex++) {
                if (1 <= this.suitCounts[suitIndex] && this.suitCounts[suitIndex] <= 4) {
                    this.RaspasPrognosis += ConstsFloat.Z1[0][this.mFragment.processSuitMax(this.rankBySuit[suitIndex], this.suitCounts[suitIndex], this.Desc[this.suitCounts[suitIndex] - 1])];
                }
            }
            this.mFragment.Length = 0;
            Suit longSuit = Suit.SPADES;
            // The >= comparison lets the last suit of maximal length in Suit.SUITS order win ties.
            for (Suit suit : Suit.SUITS) {
                if (this.suitCounts[suit.index] >= this.mFragment.Length) {
                    this.mFragment.Length = this.suitCounts[suit.index];
                    longSuit = suit;
                }
            }
            if (this.mFragment.Length >= 5) {
                longSuit();
            }
            if (this.mProgressNotifier != null) {
                this.mProgressNotifier.onProgress(20);
            }
            this.mFragment.divid();
            // A disallowed misere starts 1000 higher than an allowed one, and the averaged scores
            // are added on top of that start.
            this.MisereTrickPrognosis = this.mFragment.MisereAllowed ? 0.0d : 1000.0d;
            double MisereNoWidowPrognosis;
            // every possible widow pair of the cards not in hand
            for (int cardIndex1 = 0; cardIndex1 <= 30; cardIndex1++) {
                Card card1 = Card.fromIndex(cardIndex1);
                if (!this.mPlayerCards.contains(card1)) {
                    for (int cardIndex2 = cardIndex1 + 1; cardIndex2 <= 31; cardIndex2++) {
                        Card card2 = Card.fromIndex(cardIndex2);
                        if (!this.mPlayerCards.contains(card2)) {
                            // Each pair of unseen cards is tried as the widow. The combined cards
                            // go through calcDiscard, and per level the best suit and best
                            // no-trump values over all ten variants are averaged into widowStat.
                            CardSet Cards = this.mPlayerCards.clone().add(card1, card2);
                            FragmentHelperClasses.SuitTrickStatVariants calculatedValues = new FragmentHelperClasses.SuitTrickStatVariants();
                            Card[][] discardOptions = new Card[10][2];
                            this.mFragment.calcDiscard(Cards, calculatedValues, discardOptions);
                            for (int level : Bid.LEVELS) {
                                double maxNT = -10000.0d;
                                double maxTrump = -10000.0d;
                                for (int variant = 0; variant <= 9; variant++) {
                                    for (Suit suit : Suit.SUITS) {
                                        double CT = calculatedValues.get(variant).get(suit, level);
                                        if (CT > maxTrump) {
                                            maxTrump = CT;
                                        }
                                    }
                                    double CT = calculatedValues.get(variant).get(Suit.NO_TRUMP, level);
                                    if (CT > maxNT) {
                                        maxNT = CT;
                                    }
                                }
                                // If no suit scored above -10000, the suit row takes the no-trump
                                // value.
                                if (maxTrump == -10000.0d) {
                                    maxTrump = maxNT;
                                }
                                // 231 = number of possible widow pairs out of the 22 unseen cards
                                this.widowStat.add(0, level, maxTrump / 231.0d);
                                this.widowStat.add(1, level, maxNT / 231.0d);
                            }
                            double[] ded_NS = new double[10];
                            // The lowest misere score over the variants is averaged in the same
                            // way.
                            this.mFragment.calcMisereDiscard(Cards, ded_NS, discardOptions);
                            double MinMis = 100.0d;
                            for (int variant = 0; variant <= 9; variant++) {
                                if (ded_NS[variant] < MinMis) {
                                    MinMis = ded_NS[variant];
                                }
                            }
                            this.MisereTrickPrognosis += MinMis / 231.0d;
                        }
                    }
                }
            }
            if (this.mProgressNotifier != null) {
                this.mProgressNotifier.onProgress(40);
            }

            if (this.mFragment.MisereNoWidowAllowed) {
                // No-widow misere is judged on the held cards alone.
                MisereNoWidowPrognosis = this.mFragment.analyzeMisere(this.mPlayerCards, new int[4]);
            } else {
                MisereNoWidowPrognosis = 1000.0d;
            }

            if (this.mProgressNotifier != null) {
                this.mProgressNotifier.onProgress(60);
            }
            // The Poor option replaces the widow averages with bare-hand values before Choice sees
            // them.
            if (this.mFragment.mPlayerOptionSet.contains(PlayerOption.Poor)) {
                PoorStudent();
            }
            if (this.mProgressNotifier != null) {
                this.mProgressNotifier.onProgress(80);
            }
            this.mFragment.choice(this.RaspasPrognosis, this.MisereTrickPrognosis, MisereNoWidowPrognosis, this.widowStat, longSuit);
            // CarefulJump reruns Choice on bare-hand values but restores MyBid and FinCont from
            // the first run, so only BestCont comes from the bare-hand pass.
            if (this.mFragment.mPlayerOptionSet.contains(PlayerOption.CarefulJump)) {
                Bid MyBidSave = this.mFragment.MyBid;
                Bid FinContSave = this.mFragment.FinCont;
                PoorStudent();
                this.mFragment.choice(this.RaspasPrognosis, this.MisereTrickPrognosis, MisereNoWidowPrognosis, this.widowStat, longSuit);
                this.mFragment.MyBid = MyBidSave;
                this.mFragment.FinCont = FinContSave;
            }
            if (this.mProgressNotifier != null) {
                this.mProgressNotifier.onProgress(90);
            }
        }

        /**
         * Recomputes RaspasPrognosis for a hand with a suit of five or more cards by interpolating
         * between rows of Z1, using Z1[0] sums over the short suits as anchor points.
         */
        static final class LongSuit {
            private final PerformBid mPerformBid;
            private final int[][] rankBySuit;
            /**
             * Apart from the first entry, these equal the binomial counts C(8,k) for k = 1 to 4;
             * each gives the size of the Z1 block read for a k-card suit, starting at its Desc
             * offset.
             */
            private final int[] suitCountBounds = new int[]{0, 8, 28, 56, 70};
            private final int[] suitCounts;

            public LongSuit(PerformBid performBid) {
                this.mPerformBid = performBid;
                this.suitCounts = performBid.suitCounts;
                this.rankBySuit = performBid.rankBySuit;
            }

            /**
             * Linear interpolation in the current prognosis: at RaspasPrognosis = l1 it returns
             * the prognosis plus z3, and at l0 the prognosis plus z2.
             */
            private double total(double l0, double l1, double z2, double z3) {
                return this.mPerformBid.RaspasPrognosis + z2 - (((l0 - this.mPerformBid.RaspasPrognosis) * (z2 - z3)) / (l0 - l1));
            }

            public void run() {
                double l0 = 0.0d;
                double l1 = 0.0d;
                double l2 = 0.0d;
                boolean LowSuit = true;
                // For each short suit, l2 sums the first entry of its Z1[0] block, l1 the block's
                // mean and l0 the block's last entry. LowSuit stays true only if every short
                // suit's first recorded rank is at most R_8's index, and it is also true when
                // there is no short suit.
                for (int ms = 0; ms <= 3; ms++) {
                    if (1 <= this.suitCounts[ms] && this.suitCounts[ms] <= 4) {
                        int s4 = this.mPerformBid.Desc[this.suitCounts[ms] - 1];
                        l2 += ConstsFloat.Z1[0][s4];
                        double l3 = 0.0d;
                        for (int i = 0; i < this.suitCountBounds[this.suitCounts[ms]]; i++) {
                            l3 += ConstsFloat.Z1[0][s4 + i];
                        }
                        l1 += l3 / ((double) this.suitCountBounds[this.suitCounts[ms]]);
                        l0 += ConstsFloat.Z1[0][s4 + this.suitCountBounds[this.suitCounts[ms]] - 1];
                        if (!LowSuit || this.rankBySuit[ms][0] > Rank.R_8.index) {
                            LowSuit = false;
                        } else {
                            LowSuit = true;
                        }
                    }
                }
                int longSuitIndex = -1;
                int longSuit = 0;
                // longSuitIndex keeps the processSuitMax result for the first suit of five or more
                // cards and longSuit the result for the last; with one long suit they match. run
                // is only reached with Length of 5 or more, so at least one suit sets both.
                for (int ms = 0; ms <= 3; ms++) {
                    if (this.suitCounts[ms] >= 5) {
                        longSuit = this.mPerformBid.mFragment.processSuitMax(this.rankBySuit[ms], this.suitCounts[ms], this.mPerformBid.Desc[this.suitCounts[ms] - 1]);
                        if (longSuitIndex == -1) {
                            longSuitIndex = longSuit;
                        }
                    }
                }
                // When the short suits give l0 > 0, low short suits simply add the long suit's
                // Z1[0] value. Otherwise the prognosis is interpolated between Z1 rows 1 and 0
                // when it is at most l1, and between rows 2 and 1 above l1.
                if (l0 > 0.0d) {
                    if (LowSuit) {
                        this.mPerformBid.RaspasPrognosis += ConstsFloat.Z1[0][longSuit];
                    } else if (this.mPerformBid.RaspasPrognosis <= l1) {
                        this.mPerformBid.RaspasPrognosis = total(l1, l2, ConstsFloat.Z1[1][longSuit], ConstsFloat.Z1[0][longSuit]);
                    } else {
                        this.mPerformBid.RaspasPrognosis = total(l0, l1, ConstsFloat.Z1[2][longSuit], ConstsFloat.Z1[1][longSuit]);
                    }
                } else {
                    // When l0 is not positive, each long suit's Z1[0] value serves as the base for
                    // the other suit's interpolation between rows 2 and 0, and the larger result
                    // is kept. With a single long suit both computations give the same value.
                    this.mPerformBid.RaspasPrognosis = ConstsFloat.Z1[0][longSuitIndex];
                    double CurRaspasPrognosis = total(4.0d, 0.0d, ConstsFloat.Z1[2][longSuit], ConstsFloat.Z1[0][longSuit]);
                    this.mPerformBid.RaspasPrognosis = ConstsFloat.Z1[0][longSuit];
                    this.mPerformBid.RaspasPrognosis = total(4.0d, 0.0d, ConstsFloat.Z1[2][longSuitIndex], ConstsFloat.Z1[0][longSuitIndex]);
                    if (CurRaspasPrognosis > this.mPerformBid.RaspasPrognosis) {
                        this.mPerformBid.RaspasPrognosis = CurRaspasPrognosis;
                    }
                }
            }
        }
    }
}
