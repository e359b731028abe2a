/*
 * A Player built with a null speed argument whose pickTurn override chooses a random card from the
 * cards GameHelper reports as valid for this player. The random choice draws on the game context's
 * random producer.
 */
package com.fendezo.core.players;

import com.fendezo.core.cards.Card;
import com.fendezo.core.game.GameHelper;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.interfaces.GameContext;
import com.fendezo.core.library.Player;

public class PlayerNewbie extends Player {

    public PlayerNewbie(GameContext context, PlayerType type) {
        super(context, type, null);
    }

    @Override
    public Card pickTurn() {
        return GameHelper.getValidTurnCards(this)
                .randomCard(mGameContext.getRandomProducer());
    }
}
