/*
 * Computer player that, like PlayerNewbie, plays a random card from validCards on each turn and
 * passes a null speed, but reports RANDOM as its level.
 */
package com.fendezo.custom;

import com.fendezo.core.cards.Card;
import com.fendezo.core.game.Game;
import com.fendezo.core.game.Player;
import com.fendezo.core.game.PlayerList;

public class PlayerRandom extends Player {

    private static final long serialVersionUID = 5295119207603592962L;

    public PlayerRandom(PlayerList owner, Game game, Type type) {
        super(owner, game, type, null);
    }
    
    @Override
    public boolean isComputer() {
        return true;
    }
    
    @Override
    public Card pickTurn() {
        return validCards().randomCard();
    }

    @Override
    public Level level() {
        return Level.RANDOM;
    }
}
