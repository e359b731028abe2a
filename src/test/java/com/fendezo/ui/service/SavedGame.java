package com.fendezo.ui.service;

import com.fendezo.core.base.Deal;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.game.Conventions;
import com.fendezo.core.game.PlayerLevel;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.Stage;
import com.fendezo.core.game.interfaces.DealFactory;
import com.fendezo.core.serialization.GameSerializer;
import com.fendezo.ui.common.AndroidFileSystemHandler;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.game.GameMetadata;

import java.io.IOException;

/**
 * A single game (Sochi, the user's conventions; robots left and right, the human at the bottom) dealt the given hands and brought
 * to a position by the given turns, then saved with GameSerializer where an older version kept it,
 * as a started single game. The service moves it to the current place when it first loads it.
 */
public final class SavedGame extends ServiceGame {

    private final CardSet[] mHands;

    private final int mCityId;

    /** The widow gets the two cards left over. */
    public SavedGame(int gameLimit, CardSet right, CardSet bottom, CardSet left) {
        this(-1, gameLimit, right, bottom, left);
    }

    /** A started tour game in the given city, unless the city is -1. */
    public SavedGame(int cityId, int gameLimit, CardSet right, CardSet bottom, CardSet left) {
        super(new Conventions(Conventions.GameStyle.SOCHI, PrefSettings.getConventionsProvider()), gameLimit);
        mHands = new CardSet[]{right, bottom, left};
        mCityId = cityId;
        putMetadata(new GameMetadata().setCityId(cityId).getMetadata());
        setPlayer(PlayerType.LEFT, PlayerLevel.ROBOT);
        setPlayer(PlayerType.BOTTOM, PlayerLevel.HUMAN);
        setPlayer(PlayerType.RIGHT, PlayerLevel.ROBOT);
        startGame();
    }

    /**
     * Makes the turns (bids, discards, whists, cards) in order, whoever's they are, and stops at the
     * turn after them or once the deal is scored.
     */
    public SavedGame turns(Object... turns) {
        int i = 0;
        while (getStage() != Stage.FINAL || getStep() != Stage.Step.SWITCH_TURN) {
            if (getStep() == Stage.Step.MAKE_TURN && getStage() != Stage.DEAL && getCurrentPlayer() != null) {
                if (i == turns.length) {
                    break;
                }
                nextStep(turns[i++]);
            } else {
                nextStep();
            }
        }
        return this;
    }

    public void save() throws IOException {
        GameSerializer.forNewGame(mCityId < 0 ? "game" : "tour", new AndroidFileSystemHandler("save", false), this)
                .saveGame();
        if (mCityId < 0) {
            PrefSettings.setSingleGameStarted(true);
        } else {
            PrefSettings.setTourGameStarted(true);
        }
    }

    @Override
    protected DealFactory createDealFactory() {
        return new DealFactory() {
            @Override
            public Deal generateDeal(PlayerType firstPlayer, int dealNumber, int roundNumber) {
                return new Deal.Builder(firstPlayer, dealNumber, roundNumber).set(PlayerType.RIGHT, mHands[0])
                        .set(PlayerType.BOTTOM, mHands[1]).set(PlayerType.LEFT, mHands[2]).build();
            }
        };
    }
}
