package com.fendezo.core.game;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Deal;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.game.interfaces.DealFactory;
import com.fendezo.core.library.RandomDealer;
import com.fendezo.core.optional.DelphiRandom;
import com.fendezo.core.optional.LookLibrary;
import com.fendezo.core.optional.MersenneTwisterFast;
import com.fendezo.core.optional.RandomAdapter;
import com.fendezo.core.optional.defaults.LookLibraryCalc;

import java.util.Random;

/**
 * A game dealt the way ServiceGame deals (MersenneTwisterFast, RandomAdapter, RandomDealer), but
 * seeded from the given seed and the deal number instead of the clock, unless hands are given for
 * the next deal. It counts the contracts made.
 */
public class TestGame extends Game {
    private final Random mRandom = new MersenneTwisterFast();
    private final long mSeed;
    private CardSet[] mHands;
    /** Contracts (not misere) declared and made. */
    public int made;

    public TestGame(Conventions conventions, int gameLimit, long seed) {
        super(conventions, Rule.STANDARD, gameLimit, new DelphiRandom());
        getRandomProducer().setRandomSeed(seed);
        mSeed = seed;
        // The robots' card play searches with the look library, which ServiceGame loads.
        if (LookLibrary.getInstance() == null) {
            LookLibrary library = new LookLibrary();
            new LookLibraryCalc().initialize(library);
            LookLibrary.setInstance(library);
        }
    }

    /** The right, bottom and left hands of the next deal; the widow gets the rest. */
    public void setHands(CardSet right, CardSet bottom, CardSet left) {
        mHands = new CardSet[]{right, bottom, left};
    }

    /** Plays until the game is over or the stage is reached; false if the game is over. */
    public boolean playUntil(Stage stage) {
        while (getStage() != stage) {
            if (!nextStep()) return false;
        }
        return true;
    }

    @Override
    protected DealFactory createDealFactory() {
        return new DealFactory() {
            @Override
            public Deal generateDeal(PlayerType firstPlayer, int dealNumber, int roundNumber) {
                if (mHands == null) {
                    mRandom.setSeed(31 * mSeed + dealNumber);
                    RandomDealer dealer = new RandomDealer(new RandomAdapter(mRandom));
                    mHands = new CardSet[]{new CardSet(), new CardSet(), new CardSet()};
                    long dealCode = dealer.randomDealCode(getConventions().dealSharpness);
                    dealer.randomDeal(dealCode, mHands[0], mHands[1], mHands[2]);
                }
                Deal deal = new Deal.Builder(firstPlayer, dealNumber, roundNumber).set(PlayerType.RIGHT, mHands[0])
                        .set(PlayerType.BOTTOM, mHands[1]).set(PlayerType.LEFT, mHands[2]).build();
                mHands = null;
                return deal;
            }
        };
    }

    @Override
    protected void onStageChanged(Stage oldStage, Stage newStage) {
        Bid contract = getGameState().getContract();
        if (newStage == Stage.FINAL && contract != Bid.BID_PASS && !contract.isMisere()
                && GameHelper.getContractDelta(getGameState()) >= 0) {
            made++;
        }
    }
}
