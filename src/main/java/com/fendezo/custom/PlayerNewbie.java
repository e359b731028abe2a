/*
 * Computer player for the NEWBIE level that plays a random card from validCards on each turn, with
 * no strategy, and passes a null speed to Player.
 */
package com.fendezo.custom;

import com.fendezo.core.cards.Card;
import com.fendezo.core.game.Game;
import com.fendezo.core.game.Player;
import com.fendezo.core.game.PlayerList;

public class PlayerNewbie extends Player {

    private static final long serialVersionUID = 5733425258665742692L;

    public PlayerNewbie(PlayerList owner, Game game, Type type) {
        super(owner, game, type, null);
    }
    
    @Override
    public boolean isComputer() {
        return true;
    }

    @Override
    public Level level() {
        return Level.NEWBIE;
    }
    
    @Override
    public Card pickTurn() {
        return validCards().randomCard();
    }

}
