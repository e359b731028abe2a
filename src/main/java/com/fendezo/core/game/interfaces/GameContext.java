/*
 * Gives game code one access point to a running game: its rules, conventions, state, referee,
 * players, deal count and limit, and helper services such as random numbers, deal generation,
 * bluff statistics and progress reporting. PortableDealHistory reaches players and the offer
 * manager through it.
 */
package com.fendezo.core.game.interfaces;

import com.fendezo.core.game.Conventions;
import com.fendezo.core.game.PlayerLevel;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.Rule;
import com.fendezo.core.game.Stage;
import com.fendezo.core.library.Predictor;
import com.fendezo.core.optional.RandomProducer;

public interface GameContext {
    Conventions getConventions();

    GameState getGameState();

    GameReferee getReferee();

    Predictor getPredictor();

    /**
     * PortableDealHistory reads the trick agreement through this manager.
     */
    OfferManager getOfferManager();

    Rule getGameRule();

    int getDealCount();

    int getGameLimit();

    PlayerLevel getPlayerLevel(final PlayerType player);

    GamePlayer getPlayer(final PlayerType player);

    GamePlayer getCurrentPlayer();

    WhistBluffHandler getBluffHandler();

    RandomProducer getRandomProducer();

    DealFactory getDealFactory();

    ProgressNotifier getProgressNotifier();

    Stage getStage();

    Stage.Step getStep();

    /**
     * Registered listeners receive the GameListener callbacks, beforeGame and stage-and-step
     * notifications.
     */
    void addListener(final GameListener listener);

    void removeListener(final GameListener listener);
}
