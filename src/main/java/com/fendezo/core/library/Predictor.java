/*
 * Estimates how well a player can do under each possible bid of a three-player trick-taking game
 * with a widow. It runs LookOver searches (play, misere and pass variants) over the dealt hands
 * and caches the resulting Count values. Calculate dispatches by bid, and GamePossible,
 * LevelPossible and PickContract build on it. Results are memoized per trump suit and player in
 * AGame, the pass result once in APass, and the best misere discard per player in AMisereDiscards.
 * For ordinary games the nested FindDiscard scores two-card discards with a per-suit trick
 * estimator, and ContractLook lazily builds one search for the contract actually being played.
 */
package com.fendezo.core.library;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Hand;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.ConstantCardSet;
import com.fendezo.core.cards.ICardSet;
import com.fendezo.core.cards.OneSuitCardSet;
import com.fendezo.core.cards.Rank;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.Conventions;
import com.fendezo.core.game.GameHelper;
import com.fendezo.core.game.Stage;
import com.fendezo.core.game.interfaces.GameContext;
import com.fendezo.core.game.interfaces.GamePlayer;
import com.fendezo.core.game.interfaces.GameState;
import com.fendezo.core.game.interfaces.ProgressNotifier;
import com.fendezo.core.utils.ArrayUtils;

public final class Predictor {

    // Misere lookup tables, indexed by the bit mask of a single suit's cards.
    private static final byte[] MiseMin = {0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 1,
            1, 0, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 0, 2, 1, 1, 0, 1, 0, 1, 0, 2, 0, 2, 0, 2, 0,
            3, 0, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 0, 1, 0, 2, 1, 1, 0, 1, 0, 1, 0, 2, 0, 1, 0, 2, 0, 3, 0, 2, 1,
            1, 0, 2, 0, 1, 0, 2, 0, 1, 0, 3, 0, 3, 0, 2, 1, 1, 0, 3, 0, 3, 0, 3, 0, 3, 0, 4, 0, 0, 0, 1, 1, 1, 1, 1, 1,
            1, 0, 1, 1, 1, 0, 2, 0, 1, 0, 2, 1, 1, 0, 2, 0, 1, 0, 2, 0, 1, 0, 2, 0, 3, 0, 2, 2, 2, 0, 2, 0, 1, 0, 2, 0,
            1, 0, 3, 0, 3, 0, 2, 1, 1, 0, 3, 0, 3, 0, 3, 0, 3, 0, 4, 0, 0, 0, 2, 2, 2, 0, 2, 0, 1, 0, 2, 0, 1, 0, 3, 0,
            3, 0, 3, 1, 1, 0, 3, 0, 3, 0, 3, 0, 3, 0, 4, 0, 0, 0, 3, 1, 1, 0, 3, 0, 3, 0, 3, 0, 3, 0, 4, 0, 0, 0, 4, 1,
            4, 0, 4, 0, 0, 0, 5, 0, 0, 0, 6, 0, 7, 0};

    /**
     * Both tables are indexed by CardSet.toBitMask of one suit; the code only tests entries
     * against zero, MiseMax in AbsoluteMisere and MiseMin in MiserePossible.
     */
    private static final byte[] MiseMax = {0, 0, 1, 0, 1, 1, 1, 0, 1, 1, 2, 0, 2, 1, 1, 0, 1, 1, 2, 1, 2, 1, 2, 0, 2, 2,
            2, 0, 2, 1, 2, 0, 1, 1, 2, 1, 2, 1, 2, 0, 2, 2, 3, 0, 3, 1, 2, 0, 2, 2, 3, 1, 3, 2, 2, 0, 3, 2, 2, 0, 3, 1,
            4, 0, 1, 1, 2, 1, 2, 1, 2, 1, 2, 2, 3, 1, 3, 1, 2, 0, 2, 2, 3, 1, 3, 2, 2, 0, 3, 2, 3, 0, 3, 1, 4, 0, 2, 2,
            3, 2, 3, 2, 3, 0, 3, 3, 3, 0, 3, 1, 4, 0, 3, 3, 3, 1, 3, 2, 4, 0, 3, 2, 4, 0, 4, 1, 5, 0, 1, 1, 2, 1, 2, 1,
            2, 1, 2, 2, 3, 1, 3, 1, 2, 0, 2, 2, 3, 1, 3, 2, 2, 0, 3, 2, 3, 0, 3, 1, 4, 0, 2, 2, 3, 2, 3, 2, 3, 0, 3, 3,
            4, 0, 4, 1, 4, 0, 3, 3, 4, 1, 4, 2, 4, 0, 4, 2, 4, 0, 4, 1, 5, 0, 2, 2, 3, 2, 3, 2, 3, 0, 3, 3, 4, 0, 4, 1,
            4, 0, 3, 3, 4, 1, 4, 2, 4, 0, 4, 2, 4, 0, 4, 1, 5, 0, 3, 3, 4, 1, 4, 2, 4, 0, 4, 2, 5, 0, 5, 1, 5, 0, 4, 2,
            5, 0, 5, 1, 5, 0, 5, 1, 6, 0, 6, 0, 7, 8};

    /**
     * Suits tried in this order by LevelPossible, which stops at the first one whose raised bid is
     * feasible, so the order decides which suit is checked first.
     */
    private static final Suit[] LEVELS = new Suit[]{
            Suit.HEARTS,
            Suit.DIAMONDS,
            Suit.CLUBS,
            Suit.SPADES,
            Suit.NO_TRUMP
    };

    private final GameContext mGameContext;
    private final GameState mGameState;
    /**
     * The same notifier is handed to every LookOver as its stop signal and receives progress
     * reports; it may be null, so every onProgress call is guarded.
     */
    private final ProgressNotifier mStopSignal;
    private final Conventions mConventions;

    /**
     * Built on the first ContractLook call and reused afterwards, so it reflects the contract and
     * cards at that moment.
     */
    private LookOver mContractLook;
    /**
     * Pass result computed once with hand 1 as the first seat; Calculate rotates it for hands 2
     * and 3.
     */
    private final LookOver.Count APass = new LookOver.Count();
    /**
     * Cache of packed Count values per suit and player: the row is suit.index + 1 and the column
     * is playerNo - 1, so player numbers must be 1 to 3 and suit indices must run from -1 to
     * Suit.ALL.length - 2.
     */
    static final class SuitCountArray {
        private final long[][] mContainer;

        SuitCountArray() {
            mContainer = new long[Suit.ALL.length][3];
        }

        public final long get(Suit trumpSuit, int playerNo) {
            return mContainer[trumpSuit.index + 1][playerNo - 1];
        }

        public final void set(Suit trumpSuit, int playerNo, long bestFound) {
            mContainer[trumpSuit.index + 1][playerNo - 1] = bestFound;
        }
    }
    /**
     * CalculateMisere stores under Suit.NONE and CalculateGame under each trump; entries are never
     * cleared, so a Predictor serves one deal.
     */
    private final SuitCountArray AGame = new SuitCountArray();

    /**
     * Indexed directly by playerNo, so slot 0 is not written by this code; filled as a side effect
     * of CalculateMisereDiscard and read by PickDiscard.
     */
    private final CardSet[] AMisereDiscards = new CardSet[4];
    {
        // Every slot starts as an empty set so replace and isEmpty can be called without null
        // checks.
        for (int i = 0; i < AMisereDiscards.length; i++) {
            AMisereDiscards[i] = new CardSet();
        }
    }

    public Predictor(GameContext gameContext)
    {
        mGameContext = gameContext;
        mGameState = gameContext.getGameState();
        mStopSignal = gameContext.getProgressNotifier();
        mConventions = gameContext.getConventions();
    }

    /**
     * Builds the search on first use and throws while the stage is still before PLAY, since the
     * contract and declarer are not fixed yet.
     */
    public LookOver ContractLook() {
        if (mContractLook == null) {
            if (mGameContext.getStage().compareTo(Stage.PLAY) < 0) {
                throw new RuntimeException("Contract not defined now");
            }

            GamePlayer declarer = mGameState.getDeclarer();

            switch (mGameState.getContract()) {
                case BID_PASS:
                    mContractLook = new LookOverRaspas(mStopSignal);
                    // A pass contract has no declarer, so hand 1's player takes the first seat and
                    // the searched seats become that player, their left and their right.
                    declarer = GameHelper.getHand1Player(mGameState);
                    break;

                case BID_MISERE:
                case BID_MISERE_NW:
                    mContractLook = new LookOverMisere(mStopSignal);
                    break;

                default:
                    mContractLook = new LookOverPlay(mStopSignal);
                    break;
            }

            // Seat order here is first, left, right; Count results index W by this same order.
            mContractLook.InitiateCards(
                    GameHelper.getPlayingCards(declarer),
                    GameHelper.getPlayingCards(GameHelper.getLeft(declarer)),
                    GameHelper.getPlayingCards(GameHelper.getRight(declarer)),
                    mGameState.getContract().trump
            );
        }

        return mContractLook;
    }

    /**
     * Resolves a seat number through Hand and GameHelper to a player and returns that player's
     * dealt cards; leftCards and rightCards do the same for the neighbours.
     */
    private ConstantCardSet ownCards(int playerNo) {
        Hand playerHand = Hand.fromIndex(playerNo);
        GamePlayer player = GameHelper.getPlayerByHand(mGameState, playerHand);
        return mGameState.getDeal().get(player.getType());
    }

    private ConstantCardSet leftCards(int playerNo) {
        Hand playerHand = Hand.fromIndex(playerNo);
        GamePlayer player = GameHelper.getLeft(GameHelper.getPlayerByHand(mGameState, playerHand));
        return mGameState.getDeal().get(player.getType());
    }

    private ConstantCardSet rightCards(int playerNo) {
        Hand playerHand = Hand.fromIndex(playerNo);
        GamePlayer player = GameHelper.getRight(GameHelper.getPlayerByHand(mGameState, playerHand));
        return mGameState.getDeal().get(player.getType());
    }

    private ConstantCardSet widowCards() {
        return mGameState.getDeal().widow;
    }

    /**
     * True only when every suit's mask maps to zero in MiseMax; the first nonzero entry returns
     * false.
     */
    private static boolean AbsoluteMisere(CardSet hand) {
        for (final Suit value : Suit.SUITS) {
            if (MiseMax[hand.toBitMask(value)] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same test as AbsoluteMisere but against MiseMin: every suit's entry must be zero.
     */
    private static boolean MiserePossible(CardSet hand) {
        for (final Suit value : Suit.SUITS) {
            if (MiseMin[hand.toBitMask(value)] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the cache under Suit.NONE and computes only on a miss: a hand plus widow that passes
     * AbsoluteMisere gets W[1] = 10 without any search, otherwise the best discard search runs.
     * The clamp below applies to the returned copy only, so a cached W[0] of 13 from
     * CalculateMisereDiscard is returned as 0.
     */
    private LookOver.Count CalculateMisere(int playerNo, boolean always) {
        LookOver.Count R = new LookOver.Count(AGame.get(Suit.NONE, playerNo));
        if (!R.initialized()) {
            if (AbsoluteMisere(new CardSet(ownCards(playerNo), widowCards()))) {
                R.W[1] = 10;
            } else {
                R.replace(CalculateMisereDiscard(playerNo, always));
            }
            AGame.set(Suit.NONE, playerNo, R.toLong());
        }
        if (R.W[0] > 10) {
            R.W[0] = 0;
        }
        return R;
    }

    /**
     * A suit is worth discarding from when it has cards and those cards on their own fail
     * AbsoluteMisere.
     */
    private static boolean Discardable(CardSet cs, Suit suit) {
        return cs.suitSize(suit) > 0 && !AbsoluteMisere(cs.extract(suit));
    }

    /**
     * Fills ADiscards with candidate pairs: the highest card of suit0 and then the highest card of
     * suit1 once that card is gone, so when suit1 equals suit0 the pair is that suit's two highest
     * cards. A slot is written before it is accepted and simply overwritten when rejected. Without
     * always, a pair is kept only if the remaining cards pass MiserePossible. Enumeration stops as
     * soon as a kept pair leaves an absolute misere.
     */
    private static int EnumMiseres(CardSet cs, CardSet[] ADiscards, boolean always) {
        int TotalCount = 0;

        for (Suit suit0 : Suit.SUITS) {
            if (Discardable(cs, suit0)) {
                for (Suit suit1 : Suit.rangeOfSuits(suit0)) {
                    if (Discardable(cs.without(cs.top(suit0)), suit1)) {
                        ADiscards[TotalCount].replace(cs.top(suit0), cs.without(cs.top(suit0)).top(suit1));
                        if (always || MiserePossible(cs.without(ADiscards[TotalCount]))) {
                            TotalCount++;
                            if (AbsoluteMisere(cs.without(ADiscards[TotalCount - 1]))) {
                                return TotalCount;
                            }
                        }
                    }
                }
            }
        }

        // With always set and nothing kept, the first pair from nonempty suits is returned
        // regardless of its quality, so the caller still gets a discard.
        if (always && TotalCount == 0) {
            for (Suit suit0 : Suit.SUITS) {
                if (cs.suitSize(suit0) > 0) {
                    for (Suit suit1 : Suit.rangeOfSuits(suit0)) {
                        if (cs.without(cs.top(suit0)).suitSize(suit1) > 0) {
                            ADiscards[TotalCount].replace(cs.top(suit0), cs.without(cs.top(suit0)).top(suit1));
                            TotalCount++;
                            return TotalCount;
                        }
                    }
                }
            }
        }
        return TotalCount;

    }

    /**
     * Searches each enumerated discard with a no-trump misere LookOver and keeps the one giving
     * this player the fewest tricks (W[0] of the first seat). It records that discard in
     * AMisereDiscards[playerNo]. R.W[0] stays at 13 when nothing is enumerated, which
     * CalculateMisere reads as 'no result'.
     */
    private LookOver.Count CalculateMisereDiscard(int playerNo, boolean AlwaysCalc) {

        LookOver.Count R = new LookOver.Count();
        R.W[0] = 13;
        CardSet[] ADiscards = new CardSet[11];
        for (int I = 0; I < 11; I++ ) {
            ADiscards[I] = new CardSet();
        }
        LookOverMisere Look = new LookOverMisere(mStopSignal);
        final int TotalCount = EnumMiseres(new CardSet(ownCards(playerNo), widowCards()), ADiscards, AlwaysCalc);
        // Starts above any possible trick count so the first search always replaces it.
        int MissFound = 14;
        if (TotalCount > 0) {
            // Walks candidates from last to first; the last one EnumMiseres stored is the one that
            // ended its enumeration early as an absolute misere, when that happened.
            for (int I = TotalCount - 1; I >= 0; I-- ) {
                Look.InitiateCards(
                        new CardSet(ownCards(playerNo), widowCards()).remove(ADiscards[I]),
                        leftCards(playerNo),
                        rightCards(playerNo),
                        Suit.NO_TRUMP
                );
                // Picks the leading seat from the player number: player 1 gives 0, player 2 gives
                // 2, player 3 gives 1.
                final LookOver.Count Found = Look.CalculateDeal((4 - playerNo) % 3, Card.NONE);
                // Strictly fewer tricks is required, so on a tie the candidate searched earlier
                // (the higher index) is kept.
                if (MissFound > Found.W[0]) {
                    MissFound = Found.W[0];
                    R.replace(Found);
                    AMisereDiscards[playerNo].replace(ADiscards[I]);
                }
                // Zero tricks cannot be beaten, so the remaining candidates are skipped.
                if (Found.W[0] == 0) {
                    break;
                }
            }
        }
        return R;
    }

    /**
     * Produces at most one candidate: findDiscard over all cards held by neither opponent, that is
     * the player's own cards plus the widow. It returns 0 when FindDiscard declined, for example
     * with fewer than three trumps, so CalculateGame then runs no search.
     */
    private static int EnumGames(ConstantCardSet OpL, ConstantCardSet OpR, Suit trump, CardSet[] ADiscards) {
        for (CardSet discard : ADiscards) {
            discard.clear();
        }
        // Every slot is cleared first so leftovers from earlier use cannot be mistaken for
        // candidates.
        ADiscards[0].replace(findDiscard(CardSet.ALL.without(OpL, OpR), OpL, OpR, trump));
        return ADiscards[0].count() > 0 ? 1 : 0;
    }

    /**
     * Memoized per trump and player. On a miss each candidate discard is searched with
     * LookOverPlay from the same leading seat as the misere search. A result is stored when its
     * W[0] is at least the cached one's, and the cached value is returned. With no candidates, R
     * ends up holding the cache slot as it was.
     */
    private LookOver.Count CalculateGame(Suit trump, int playerNo) {
        LookOver.Count R = new LookOver.Count(AGame.get(trump, playerNo));
        if (!R.initialized()) {
            CardSet[] ADiscards = new CardSet[11];
            for (int I = 0; I < 11; I++ ) {
                ADiscards[I] = new CardSet();
            }
            LookOverPlay Look = new LookOverPlay(mStopSignal);
            final int TotalCount = EnumGames(leftCards(playerNo), rightCards(playerNo), trump, ADiscards);
            for (int I = 0; I < TotalCount; I++ ) {
                Look.InitiateCards(
                        new CardSet(ownCards(playerNo), widowCards()).remove(ADiscards[I]),
                        leftCards(playerNo),
                        rightCards(playerNo),
                        trump
                );
                R.replace(Look.CalculateDeal((4 - playerNo) % 3, Card.NONE));
                // keep the best result found so far
                if (LookOverUtils.extractW0(AGame.get(trump, playerNo)) <= R.W[0]) {
                    // Stores the whole packed Count, so the other seats' counts are those of the
                    // best discard.
                    AGame.set(trump, playerNo, R.toLong());
                }
                // Ten is treated as the ceiling, so no later discard can improve it.
                if (R.W[0] == 10) {
                    break;
                }
            }
            // Returns the cached best rather than the last search, since a later discard may have
            // scored lower.
            R.replace(AGame.get(trump, playerNo));
        }
        return R;
    }

    /**
     * Dispatches on the bid: misere bids go to CalculateMisere, ordinary bids to CalculateGame by
     * trump only (the trick count is ignored here), and pass to a search computed once for hand 1.
     * Any other bid throws.
     */
    public LookOver.Count Calculate(Bid bid, int playerNo, boolean always) {
        LookOver.Count R = new LookOver.Count();
        if (bid.isMisere()) {
            R.replace(CalculateMisere(playerNo, always));
        } else if (Bid.ORDINARY.contains(bid)) {
            R.replace(CalculateGame(bid.trump, playerNo));
        } else {
            if (bid != Bid.BID_PASS) {
                throw new RuntimeException("Unsupported Contract");
            }
            // With a face-up widow, a randomly drawn widow card is handed to the search, so the
            // cached pass result depends on that single draw.
            if (!APass.initialized()) {
                LookOver Look = new LookOverRaspas(mStopSignal);
                Look.InitiateCards(ownCards(1), leftCards(1), rightCards(1), Suit.NO_TRUMP);
                APass.replace(mConventions.faceUpWidow
                        ? Look.CalculateDeal(0, widowCards().randomCard(mGameContext.getRandomProducer()))
                        : Look.CalculateDeal(0, Card.NONE));
            }
            // the pass result is calculated for hand 1 and rotated for the other hands
            if (playerNo == 2) {
                // Rotates hand 1's counts so W[0] is the asked player's seat; for player 2 this
                // gives (APass W1, W2, W0), for player 3 (W2, W0, W1).
                R.W[0] = APass.W[1];
                R.W[1] = APass.W[2];
                R.W[2] = APass.W[0];
            } else if (playerNo == 3) {
                R.W[0] = APass.W[2];
                R.W[1] = APass.W[0];
                R.W[2] = APass.W[1];
            } else {
                R.replace(APass);
            }
        }
        return R;
    }

    /**
     * Decides feasibility without forcing a misere discard (always false): pass is always
     * feasible, and unsupported bids are not.
     */
    public boolean GamePossible(final Bid bid, final int playerNo) {
        if (bid == Bid.BID_PASS) {
            return true;
        }

        if (bid.isMisere()) {
            final LookOver.Count look = Calculate(bid, playerNo, false);
            // A misere counts as possible only when the player takes no tricks and at least one of
            // the other two seats has a nonzero count.
            return look.W[0] == 0 && (look.W[1] != 0 || look.W[2] != 0);
        }

        if (Bid.ORDINARY.contains(bid)) {
            final LookOver.Count look = Calculate(bid, playerNo, false);
            // An ordinary game needs the cached best trick count to reach the bid's trick count,
            // for example 7 tricks found for a bid of 6 succeeds.
            return look.W[0] >= bid.trickCount;
        }

        return false;
    }

    /**
     * Keeps the trick count when the target suit's index is not below the bid's trump index,
     * otherwise adds one; for example a 7 with trump index 2 moved to a suit with index 1 becomes
     * an 8.
     */
    private static Bid MinUp(final Bid bid, final Suit suit) {
        if (bid.trump.index <= suit.index) {
            return Bid.getOrdinal(bid.trickCount, suit);
        }
        return Bid.getOrdinal(bid.trickCount + 1, suit);
    }
    /**
     * Misere and pass go straight to GamePossible. Otherwise each LEVELS suit is tried at the
     * raised level from MinUp, reporting progress after each try. The final progress value is
     * reported whether or not a suit succeeds. For a range of 0 to 100 with five suits, the step
     * is 20 and reports run 0, 20, 40 and so on, then 100.
     */
    public boolean LevelPossible(final Bid bid, final int playerNo, int progressFrom, final int progressUpto) {
        if (bid.isMisere() || bid == Bid.BID_PASS) {
            return GamePossible(bid, playerNo);
        }

        int length = LEVELS.length;
        // Integer division, so any remainder of the range is covered only by the final report of
        // progressUpto.
        final int progressStep = (progressUpto - progressFrom) / length;
        for (Suit suit : LEVELS) {
            boolean possible = GamePossible(MinUp(bid, suit), playerNo);

            if (mStopSignal != null) {
                mStopSignal.onProgress(progressFrom);
                progressFrom += progressStep;
            }

            if (possible) {
                if (mStopSignal != null) {
                    mStopSignal.onProgress(progressUpto);
                }

                return true;
            }
        }
        if (mStopSignal != null) {
            mStopSignal.onProgress(progressUpto);
        }

        return false;
    }

    /**
     * Finds the trump with the most tricks by querying a 6-level bid per suit (only the suit
     * matters to CalculateGame) and builds the bid from that count. Progress advances by 80
     * divided by the number of suits, leaving the rest of the range to later work.
     */
    public Bid PickContract(final int playerNo, final boolean AlwaysCalc) {
        Suit trump = Suit.NO_TRUMP;
        int resultTricks = 0;
        final Suit[] pickOrder = Suit.TRUMPS_REVERSED;
        int progressFrom = 0;
        final int progressStep = 80 / pickOrder.length;

        for (Suit trumpSuit : pickOrder) {
            LookOver.Count look = Calculate(Bid.getOrdinal(6, trumpSuit), playerNo, false);
            // Strictly greater is required, so on equal counts the suit met earlier in
            // TRUMPS_REVERSED wins; if no suit yields a trick, the result is a 0-trick no-trump
            // bid.
            if (look.W[0] > resultTricks) {
                resultTricks = look.W[0];
                trump = trumpSuit;
            }

            if (mStopSignal != null) {
                mStopSignal.onProgress(progressFrom);
                progressFrom += progressStep;
            }
        }

        final Bid result = Bid.getOrdinal(resultTricks, trump);
        // Misere is chosen only when the caller asks for it and the best ordinary bid ranks below
        // misere.
        if (AlwaysCalc && result.index < Bid.BID_MISERE.index && GamePossible(Bid.BID_MISERE, playerNo)) {
            return Bid.BID_MISERE;
        }
        return result;
    }

    /**
     * For BID_MISERE, the discard stored by the misere search is reused. For other contracts,
     * findDiscard runs on own cards, widow and the state's current discard together.
     */
    public CardSet PickDiscard(final Bid AContract, int playerNo) {
        CardSet R = new CardSet();
        if (AContract == Bid.BID_MISERE) {
            CalculateMisere(playerNo, false);
            R.replace(AMisereDiscards[playerNo]);
            // The set is empty when the misere was absolute, so no discard search ran, or when no
            // candidate was enumerated; the search is then forced with always set.
            if (R.isEmpty()) {
                CalculateMisereDiscard(playerNo, true);
                R.replace(AMisereDiscards[playerNo]);
            }
        } else {
            R.replace(findDiscard(
                    new CardSet(ownCards(playerNo), widowCards(), mGameState.getDiscard()),
                    leftCards(playerNo),
                    rightCards(playerNo),
                    AContract.trump));
        }
        return R;
    }

    /**
     * Returns an empty set when FindDiscard's run declines to search.
     */
    private static CardSet findDiscard(
            ICardSet hand,
            ICardSet OpL,
            ICardSet OpR,
            Suit trump)
    {
        FindDiscard findDiscard = new FindDiscard(hand, OpL, OpR, trump);
        findDiscard.run();
        return findDiscard.Result;
    }

    /**
     * Chooses two cards to discard for a trump or no-trump game. WhoIsRich first sets per-opponent
     * bonuses, then Snos scores each candidate pair by removing it from a working copy of the
     * declarer's cards, evaluating and restoring. run keeps the highest-scoring pair.
     */
    private static final class FindDiscard {
        private final CardSet declarerCards = new CardSet();
        private final CardSet leftOpponentCards = new CardSet();
        private final CardSet rightOpponentCards = new CardSet();
        private final Suit trumpSuit;

        /**
         * Number of candidates stored so far; Snos advances it only when it actually records a
         * pair.
         */
        private int candidateIndex;

        public final CardSet Result = new CardSet();
        private final CardSet[] candidates = new CardSet[10];
        private final int[] Val;
        /**
         * Bonuses computed by WhoIsRich; Snos copies the First values into the working bonuses for
         * each candidate, since it spends them while scoring.
         */
        int leftDiscardBonusFirst, rightDiscardBonusFirst;
        int leftDiscardBonus, rightDiscardBonus;
        boolean leftDiscardDouble, rightDiscardDouble;

        public FindDiscard(
                ICardSet hand,
                ICardSet OpL,
                ICardSet OpR,
                Suit AContract)
        {
            for (int i = 0; i < candidates.length; i++) {
                candidates[i] = new CardSet();
            }
            Val = new int[10];

            declarerCards.replace(hand);
            leftOpponentCards.replace(OpL);
            rightOpponentCards.replace(OpR);
            trumpSuit = AContract;
        }

        /**
         * Counts true flags in positions 1 to N; position 0 is never read. For example T, F, T
         * with N = 3 gives 2.
         */
        private static int SumTrk(boolean[] SX, int N) {
            int R = 0;
            for (int I = 1; I <= N; I++) {
                if (SX[I]) {
                    R++;
                }
            }
            return R;
        }

        /**
         * Position of the first false flag in 1 to N, or N + 1 when all are true.
         */
        private static int First0(boolean[] SX, int N) {
            for (int I = 1; I <= N; I++) {
                if (!SX[I]) {
                    return I;
                }
            }
            return N + 1;
        }
        /**
         * Position of the first true flag in 1 to N, or 0 when none is true.
         */
        private static int First1(boolean[] SX, int N) {
            for (int I = 1; I <= N; I++) {
                if (SX[I]) {
                    return I;
                }
            }
            return 0;
        }
        /**
         * More true flags wins. On a tie, the later first false flag wins: T, T, F beats F, T, T
         * because their First0 values are 3 and 1.
         */
        static boolean More(boolean[] SXa, boolean[] SXb, int N) {
            int a = SumTrk(SXa, N), b = SumTrk(SXb, N);
            if (a > b) return true;
            if (a != b) return false;
            return (First0(SXa, N) > First0(SXb, N));
        }

        /**
         * Per-suit trick estimate for the declarer holding A against opponents L and R, as flags
         * in positions 1 to 8 that callers count with SumTrk.
         */
        boolean[] tricks(OneSuitCardSet A, OneSuitCardSet L, OneSuitCardSet R) {
            Tricks tricks = new Tricks(this, A, L, R);
            tricks.run();
            return tricks.Result;
        }

        /**
         * Recursive search over one suit. The declarer leads either the card from over() or the
         * one from under(), the opponents answer, and the estimate for the remaining cards is
         * shifted one position later.
         */
        private static final class Tricks {

            public final boolean[] Result;
            private final OneSuitCardSet ownSuit;
            private final OneSuitCardSet leftSuit;
            private final OneSuitCardSet rightSuit;
            private final FindDiscard mFindDiscard;
            private int cutoffCard;

            Tricks (
                FindDiscard findDiscard,
                OneSuitCardSet A,
                OneSuitCardSet L,
                OneSuitCardSet R) {
                Result = new boolean[9];
                mFindDiscard = findDiscard;
                ownSuit = A;
                leftSuit = L;
                rightSuit = R;
            }

            /**
             * Finds each opponent's lowest card above the cutoff; minOver returning 8 is treated
             * as no such card. Position 1 is a trick only when neither opponent can beat the
             * cutoff. An opponent who can beat plays that card while the other sheds its lowest.
             * When both can, the outcome less favourable to the declarer is kept.
             */
            private boolean[] OpponPlayTricks() {
                boolean[] Result1 = new boolean[9];

                int Ltop = leftSuit.minOver(cutoffCard);
                int Rtop = rightSuit.minOver(cutoffCard);

                Result1[1] = (Ltop == 8 && Rtop == 8);

                boolean[] B1 = new boolean[9];
                boolean[] B2 = new boolean[9];
                if (Result1[1]) {
                    ArrayUtils.copy(B1, mFindDiscard.tricks(
                            ownSuit.without(cutoffCard),
                            leftSuit.without(leftSuit.under()),
                            rightSuit.without(rightSuit.under())));
                } else if (Ltop < 8)
                {
                    ArrayUtils.copy(B1, mFindDiscard.tricks(
                            ownSuit.without(cutoffCard),
                            leftSuit.without(Ltop),
                            rightSuit.without(rightSuit.under())));
                    if (Rtop < 8) {
                        ArrayUtils.copy(B2, mFindDiscard.tricks(
                                ownSuit.without(cutoffCard),
                                leftSuit.without(leftSuit.under()),
                                rightSuit.without(Rtop)));
                        // Uses count - 1 because the declarer has one card fewer in the recursive
                        // result.
                        if (More(B1, B2, ownSuit.count() - 1)) {
                            ArrayUtils.copy(B1, B2);
                        }
                    }
                } else
                {
                    ArrayUtils.copy(B1, mFindDiscard.tricks(
                            ownSuit.without(cutoffCard),
                            leftSuit.without(leftSuit.under()),
                            rightSuit.without(Rtop)));
                }
                // Copies positions 1 to 7 of the sub-result into positions 2 to 8, so the
                // recursive estimate follows this round's result.
                System.arraycopy(B1, 1, Result1, 2, B1.length - 2);
                return Result1;
            }

            public void run() {
                // With no cards in the suit, or both opponents void in it, every position is set;
                // callers cap the count with the declarer's suit size.
                if (ownSuit.isEmpty() || leftSuit.isEmpty() && rightSuit.isEmpty()) {
                    for (int i = 1; i < Result.length; i++) {
                        Result[i] = true;
                    }
                    return;
                }

                // The line from over() fills Result first; the line from under() replaces it only
                // if strictly better under More.
                cutoffCard = ownSuit.over();
                ArrayUtils.copy(Result, OpponPlayTricks());
                cutoffCard = ownSuit.under();

                final boolean[] B2 = new boolean[9];
                ArrayUtils.copy(B2, OpponPlayTricks());
                if (More(B2, Result, ownSuit.count())) {
                    ArrayUtils.copy(Result, B2);
                }
            }
        } // Tricks

        /**
         * Sets the opponents' discard bonuses from how trump tricks change when an opponent loses
         * its lowest trump or two. N0 is the full-holding count, N1 and N2 drop one low trump from
         * left or right, and N3 from both. No trump leaves all bonuses at zero and the Double
         * flags false.
         */
        private void WhoIsRich() {

            leftDiscardBonusFirst = 0;
            rightDiscardBonusFirst = 0;

            if (trumpSuit == Suit.NO_TRUMP) {
                return;
            }

            final int N = declarerCards.suitSize(trumpSuit);

            final OneSuitCardSet OpTs = leftOpponentCards.oneSuit(trumpSuit);
            final OneSuitCardSet LS0 = OpTs.without(OpTs.under());
            final OneSuitCardSet LS = LS0.without(LS0.under());

            final OneSuitCardSet OpTs1 = rightOpponentCards.oneSuit(trumpSuit);
            final OneSuitCardSet RS0 = OpTs1.without(OpTs1.under());
            final OneSuitCardSet RS = RS0.without(RS0.under());

            final int N0 = SumTrk(tricks(
                    declarerCards.oneSuit(trumpSuit),
                    leftOpponentCards.oneSuit(trumpSuit),
                    rightOpponentCards.oneSuit(trumpSuit)), N);

            final int N1 = SumTrk(tricks(
                    declarerCards.oneSuit(trumpSuit),
                    LS0,
                    rightOpponentCards.oneSuit(trumpSuit)), N);

            final int N2 = SumTrk(tricks(
                    declarerCards.oneSuit(trumpSuit),
                    leftOpponentCards.oneSuit(trumpSuit),
                    RS0), N);

            final int N3 = SumTrk(tricks(
                    declarerCards.oneSuit(trumpSuit),
                    LS0,
                    RS0), N);


            // Bonus 2 for both is given only when neither single removal gains a trick but
            // removing both does; the checks below may raise either side to 4.
            if (N1 == N0 && N2 == N0)
            {
                if (N3 > N0) {
                    leftDiscardBonusFirst = 2;
                    rightDiscardBonusFirst = 2;
                }
            }
            // An opponent with three or more trumps, or one whose lowest trump matters, gets the
            // larger bonus.
            if (leftOpponentCards.suitSize(trumpSuit) >= 3 || N1 > N0) {
                leftDiscardBonusFirst  = 4;
            }
            if (rightOpponentCards.suitSize(trumpSuit) >= 3 || N2 > N0) {
                rightDiscardBonusFirst = 4;
            }

            // The Double flag is set when removing the left opponent's two lowest trumps yields
            // more tricks than removing one; the right-hand flag is computed the same way.
            leftDiscardDouble =
                    SumTrk(
                            tricks(
                                    declarerCards.oneSuit(trumpSuit),
                                    LS,
                                    rightOpponentCards.oneSuit(trumpSuit)
                            ),
                            N) >
                    N1;
            rightDiscardDouble = SumTrk(
                    tricks(
                            declarerCards.oneSuit(trumpSuit),
                            leftOpponentCards.oneSuit(trumpSuit),
                            RS
                    ),
                    N) >
                    N2;
        }

        // Evaluates discarding the given two cards and stores them with their score as a candidate.
        private void Snos(int AA, int BB, Suit A, Suit B) {
            // Fresh per call, since the per-suit estimates depend on the cards removed for this
            // candidate.
            boolean[][] suitTricks = new boolean[4][9];
            int[] suitTrickCount = new int[4];
            // A rank index of 8 comes from under() on a suit with no cards, and trump cards are
            // never offered as discards; either case stores nothing.
            if (AA == 8 || BB == 8) {
                return;
            }
            if (A == trumpSuit || B == trumpSuit) {
                return;
            }

            candidates[candidateIndex].replace(Card.get(A, Rank.fromIndex(AA)), Card.get(B, Rank.fromIndex(BB)));
            // Temporarily removes the pair so all estimates below see the hand after discarding;
            // the pair is added back at the end.
            declarerCards.remove(candidates[candidateIndex]);
            Val[candidateIndex] = 0;
            for (Suit suit : Suit.SUITS) {
                suitTricks[suit.index] = tricks(
                        declarerCards.oneSuit(suit),
                        leftOpponentCards.oneSuit(suit),
                        rightOpponentCards.oneSuit(suit));
                suitTrickCount[suit.index] = SumTrk(suitTricks[suit.index], declarerCards.suitSize(suit));
                // Each estimated trick is worth 10000, plus 50 times (First0 - First1); for flags
                // T, T, F in a 3-card suit that is 2 * 10000 + (3 - 1) * 50 = 20100.
                Val[candidateIndex] += suitTrickCount[suit.index] * 10000
                        + (First0(suitTricks[suit.index], declarerCards.suitSize(suit))
                        - First1(suitTricks[suit.index], declarerCards.suitSize(suit))) * 50;
            }

            leftDiscardBonus = leftDiscardBonusFirst;
            rightDiscardBonus = rightDiscardBonusFirst;
            for (Suit suit : Suit.SUITS) {
                if (suit == trumpSuit) {
                    continue;
                }

                int leftExcess = declarerCards.suitSize(suit) - leftOpponentCards.suitSize(suit);
                // Excess is how many more cards of the suit the declarer holds than the opponent.
                // Lost subtracts the tricks the declarer wins beyond the opponent's length, so
                // what remains are extra cards not turned into tricks.
                int leftLost = leftExcess - (suitTrickCount[suit.index]
                        - SumTrk(suitTricks[suit.index], leftOpponentCards.suitSize(suit)));
                // The bonus is spent: each suit that qualifies adds the current bonus times 250,
                // then lowers it, so later suits earn less.
                if (leftExcess > 0 && leftLost > 0 && leftDiscardBonus > 0) {
                    Val[candidateIndex] += leftDiscardBonus * 250;
                    leftDiscardBonus--;
                    // With the Double flag, a second card of excess adds 250 more and spends
                    // another bonus point if one is left.
                    if (leftExcess > 1 && leftLost > 1 && leftDiscardDouble) {
                        Val[candidateIndex] += 250;
                        if (leftDiscardBonus > 0) {
                            leftDiscardBonus--;
                        }
                    }
                }

                int rightExcess = declarerCards.suitSize(suit) - rightOpponentCards.suitSize(suit);
                int rightLost = rightExcess - (suitTrickCount[suit.index]
                        - SumTrk(suitTricks[suit.index], rightOpponentCards.suitSize(suit)));
                if (rightExcess > 0 && rightLost > 0 && rightDiscardBonus > 0) {
                    Val[candidateIndex] += rightDiscardBonus * 250;
                    rightDiscardBonus--;
                    if (rightExcess > 1 && rightLost > 1 && rightDiscardDouble) {
                        Val[candidateIndex] += 250;
                        if (rightDiscardBonus > 0) {
                            rightDiscardBonus--;
                        }
                    }
                }
            }

            // Shape term. A suit of exactly two cards whose over() is below 6 adds nothing. Any
            // other suit adds (rank + 1) for each held rank 0 to 6, times 10, or times 1 for a
            // singleton, and 10000 if it holds rank 7. For example, ranks 2 and 7 together add 30
            // + 10000.
            for (Suit suit : Suit.SUITS) {
                OneSuitCardSet suitCards = declarerCards.oneSuit(suit);
                if (suitCards.count() != 2 || suitCards.over() >= 6) {
                    int weight = suitCards.count() == 1 ? 1 : 10;
                    for (int rank = 0; rank <= 6; rank++) {
                        if (suitCards.contains(rank)) {
                            Val[candidateIndex] += (rank + 1) * weight;
                        }
                    }
                    if (suitCards.contains(7)) {
                        Val[candidateIndex] += 10000;
                    }
                }
            }

            // Restores the declarer's cards so the next candidate starts from the same hand.
            declarerCards.add(candidates[candidateIndex]);
            candidateIndex++;
        }

        /**
         * In a trump contract with fewer than three trumps nothing is searched and Result stays
         * empty. Otherwise the candidates are each suit's two under() cards and each suit's
         * under() card paired with the under() card of every suit from
         * Suit.rangeOfSuits(S.nextTrump()).
         */
        public void run() {
            if (trumpSuit.index < Suit.NO_TRUMP.index &&
                    declarerCards.suitSize(trumpSuit) < 3)
            {
                return;
            }

            WhoIsRich();

            int ind0, ind1;
            candidateIndex = 0;

            for (Suit S : Suit.SUITS) {
                OneSuitCardSet Matr = declarerCards.oneSuit(S);
                ind0 = Matr.under();
                Snos(ind0, Matr.without(ind0).under(), S, S);

                for (Suit S1 : Suit.rangeOfSuits(S.nextTrump())) {
                    Snos(ind0, declarerCards.oneSuit(S1).under(), S, S1);
                }
            }

            // Starts below every score; the strict comparison keeps the earliest candidate among
            // equal scores.
            int tmpMaxEval = -1;
            for (ind1 = 0; ind1 < candidateIndex; ++ind1) {
                if (Val[ind1] > tmpMaxEval) {
                    tmpMaxEval = Val[ind1];
                    Result.replace(candidates[ind1]);
                }
            }
        }
    }
}
