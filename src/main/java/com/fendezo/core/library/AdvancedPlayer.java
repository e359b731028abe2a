/*
 * An abstract computer player that can override the base Player's bid, discard, contract and whist
 * choices with answers from the game context's predictor, but only when the subclass's XRay()
 * returns true; otherwise each pick returns the superclass result. Card play is different:
 * pickTurn consults the predictor's LookOver on every call, plays its optimal card and reports an
 * expected trick total through tryBelieveTricks. All methods read the shared mGameState,
 * mGameContext and mReferee inherited from Player.
 */
package com.fendezo.core.library;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.GameHelper;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.interfaces.GameContext;
import com.fendezo.core.game.interfaces.GamePlayer;

public abstract class AdvancedPlayer extends Player {
    public AdvancedPlayer(GameContext gameContext, PlayerType playerType, PlayerSpeed speed) {
        super(gameContext, playerType, speed);
    }

    /**
     * For misere only zero tricks is good; for any other contract the total must reach the
     * contract level.
     */
    private boolean good(int predictorPlayerTricks) {
        return mGameState.getContract().isMisere() ?
                predictorPlayerTricks == 0 :
                (predictorPlayerTricks >= mGameState.getContract().level);
    }

    @Override
    public Card pickTurn() {
        // With a single legal card the predictor search is skipped entirely.
        CardSet CS = GameHelper.getValidTurnCards(this);
        if (CS.count() == 1)
            return CS.top();

        LookOver LO = mGameContext.getPredictor().ContractLook();
        // The count is computed from the turner's hand number, the played cards and the legal
        // cards as long bitmasks, and the union of all three seats' current cards.
        LookOver.Count count = LO.calculateCount(GameHelper.getPlayerHandNum(LibraryHelper.getTurner(mGameContext)),
                GameHelper.getPlayedCards(mGameState, 8).toLong(),
                CS.toLong(),
                LookOverUtils.newCardSet(
                        GameHelper.getCurrentCards(mGameContext.getPlayer(PlayerType.LEFT)),
                        GameHelper.getCurrentCards(mGameContext.getPlayer(PlayerType.RIGHT)),
                        GameHelper.getCurrentCards(mGameContext.getPlayer(PlayerType.BOTTOM)))
        );

        Card C = LO.optimalTurn();
        // A dummy result means the predictor found no move, so any legal card is chosen at random.
        if (C.isDummyCard)
            C = CS.randomCard(mGameContext.getRandomProducer());

        // In a pass deal the estimate is this seat's own count entry plus tricks already taken,
        // skipped once two or fewer cards remain.
        if (mGameState.getContract() == Bid.BID_PASS) {
            if (GameHelper.getCurrentCards(this).count() > 2)
                tryBelieveTricks(count.W[GameHelper.getPlayerHandNum(this)] + GameHelper.getTrickCount(this));
        } else {
            GamePlayer decl = mGameState.getDeclarer();
            // Declarer's total is count.W[0] plus the declarer's taken tricks; e.g. W[0]=4 with 3
            // taken gives 7, which satisfies good() for a level-7 contract.
            int t = count.W[0] + GameHelper.getTrickCount(decl);
            // Defenders always report t; the declarer reports it only when it meets the contract.
            if (this != decl || good(t))
                tryBelieveTricks(t);
        }
        return C;
    }

    private boolean BidPossible(Bid contract) {
        return mGameContext.getReferee().validBid(contract) &&
                mGameContext.getPredictor().GamePossible(contract, GameHelper.getPlayerHand(this).index);
    }

    private boolean TryBid(Bid contract, int minV, int maxV) {
        return mGameContext.getReferee().validBid(contract) &&
                mGameContext.getPredictor().LevelPossible(contract, GameHelper.getPlayerHand(this).index,
                        minV, maxV);
    }

    @Override
    public Bid pickBid() {
        if (!XRay())
            return super.pickBid();

        if (BidPossible(Bid.BID_MISERE))
            return Bid.BID_MISERE;

        // Tries 10 down to 7 in spades, each with a window of (heaps-7)*20 to (heaps-6)*20, so 10
        // uses 60..80 and 7 uses 0..20; the highest passing level wins.
        for (int heaps = 10; heaps >= 7; heaps--) {
            Bid candidate = Bid.getOrdinal(heaps, Suit.SPADES);
            if (TryBid(candidate, (heaps - 7) * 20, (heaps - 6) * 20))
                return candidate;
        }

        // The minimal contract is bid only if it is ordinary and its level check passes the 80..90
        // window.
        if (Bid.ORDINARY.contains(LibraryHelper.getMinimalContract(mGameContext)))
            if (mGameContext.getPredictor().LevelPossible(LibraryHelper.getMinimalContract(mGameContext),
                    GameHelper.getPlayerHand(this).index, 80, 90))
                return LibraryHelper.getMinimalContract(mGameContext);

        if (mGameContext.getReferee().validBid(Bid.BID_PASS))
            return Bid.BID_PASS;

        // Reached only when pass is invalid.
        return LibraryHelper.getMinimalContract(mGameContext);
    }

    @Override
    public CardSet pickDiscard() {
        // The base discard is computed first so it is returned unchanged when XRay is off or the
        // predicted contract is invalid; replace overwrites its contents in place.
        CardSet disc = super.pickDiscard();
        if (!XRay())
            return disc;

        Bid contract;
        // A misere already declared is kept; otherwise the predictor picks a contract for this
        // hand.
        if (mGameState.getContract() == Bid.BID_MISERE)
            contract = Bid.BID_MISERE;
        else
            contract = mGameContext.getPredictor().PickContract(GameHelper.getPlayerHand(this).index, false);

        if (mGameContext.getReferee().validContract(contract))
            disc.replace(mGameContext.getPredictor().PickDiscard(contract, GameHelper.getPlayerHand(this).index));
        return disc;
    }

    @Override
    public Bid pickContract() {
        Bid con = super.pickContract();
        if (!XRay())
            return con;

        Bid contract;
        if (mGameState.getContract() == Bid.BID_MISERE)
            contract = Bid.BID_MISERE;
        else
            contract = mGameContext.getPredictor().PickContract(GameHelper.getPlayerHand(this).index, false);
        return mGameContext.getReferee().validContract(contract) ? contract : con;
    }

    /**
     * True when count.W[0] falls below the contract level.
     */
    private static boolean RemizPlayer(LookOver.Count count, int contractHeaps) {
        return count.W[0] < contractHeaps;
    }

    /**
     * True when count.W[0] exceeds 6 at level 6, exceeds 8 at level 7, or equals 10 at any level;
     * e.g. level 7 with 9 is true, level 8 with 9 is false.
     */
    private static boolean RemizWhist(LookOver.Count count, int contractHeaps) {
        return (contractHeaps == 6) && (count.W[0] > 6) ||
                (contractHeaps == 7) && (count.W[0] > 8) ||
                (count.W[0] == 10);
    }

    @Override
    public Whist pickWhist() {
        Whist w = super.pickWhist();
        if (!XRay())
            return w;

        LookOver.Count count = mGameContext.getPredictor().Calculate(mGameState.getContract(),
                GameHelper.getPlayerHand(mGameState.getDeclarer()).index, false);
        // Without a usable count, a pass is turned into a whist if whist is legal and the partner
        // passed or has not spoken.
        if (!count.initialized()) {
            if (Whist.PASSES.contains(w) && mReferee.validWhist(Whist.WHIST) &&
                    Whist.PASSES_OR_NONE.contains(GameHelper.getPartner(this).getState().getLastWhist()))
                w = Whist.WHIST;
            return w;
        }

        int contractHeaps = mGameState.getContract().level;

        // Partner has not spoken yet, so this seat decides first using count.W[1].
        if (GameHelper.getPartner(this).getState().getLastWhist() == Whist.NONE) {
            if (RemizPlayer(count, contractHeaps)) {
                // Contracts of 8 and above are always whisted when the declarer is expected to
                // fall short.
                if (contractHeaps >= 8)
                    w = Whist.WHIST;
                else if (getGameContext().getConventions().gentlmanWhist && (count.W[1] < count.W[2]))
                    w = Whist.PASS;
                else if (count.W[1] > 0)
                    w = Whist.WHIST;
                else
                    w = Whist.PASS;
            } else if (RemizWhist(count, contractHeaps)) {
                // The half-whist convention allows whisting a level-6 contract when count.W[1] is
                // exactly 3.
                if (mGameContext.getConventions().whistPassHalfAllowed && (contractHeaps == 6) &&
                        (count.W[1] == 3))
                    w = Whist.WHIST;
                else
                    w = Whist.PASS;
            } else if (count.W[1] > 0)
                w = Whist.WHIST;
            else
                w = Whist.PASS;
        } else if ((GameHelper.getPartner(this).getState().getLastWhist() == Whist.WHIST) &&
                (getState().getLastWhist() == Whist.NONE)) {
            // Partner already whisted and this seat has not spoken, so the decision switches to
            // count.W[2].
            if (RemizPlayer(count, contractHeaps)) {
                if (mGameContext.getConventions().gentlmanWhist && (count.W[2] < count.W[1]))
                    w = Whist.PASS;
                else if (count.W[2] > 0)
                    w = Whist.WHIST;
                else
                    w = Whist.PASS;
            } else if (RemizWhist(count, contractHeaps)) {
                if ((contractHeaps == 6) && (count.W[2] == 3))
                    w = Whist.WHIST;
                else
                    w = Whist.PASS;
            } else if (count.W[2] > 0)
                w = Whist.WHIST;
            else
                w = Whist.PASS;
        } else {
            // In every other case only the base choice is adjusted: a whist is downgraded to pass
            // or half when RemizWhist holds, otherwise a pass is upgraded to whist if legal.
            if (RemizWhist(count, contractHeaps)) {
                if (Whist.WHISTS.contains(w)) {
                    if (mReferee.validWhist(Whist.PASS))
                        w = Whist.PASS;
                    else if (mReferee.validWhist(Whist.HALF))
                        w = Whist.HALF;
                }
            } else if (Whist.PASSES.contains(w) && mReferee.validWhist(Whist.WHIST))
                w = Whist.WHIST;
        }
        return w;
    }

    /**
     * Gates every predictor-based override except card play.
     */
    protected abstract boolean XRay();
}
