/*
 * Player for the HUMAN level that reports itself as not a computer and passes a null speed, as
 * PlayerNewbie and PlayerRandom also do.
 */
package com.fendezo.custom;

import com.fendezo.core.game.Game;
import com.fendezo.core.game.Player;
import com.fendezo.core.game.PlayerList;

public class PlayerHuman extends Player {

    private static final long serialVersionUID = 2547697512983296321L;
    
    public PlayerHuman(PlayerList owner, Game game, Type type) {
        super(owner, game, type, null);
    }
    
    @Override
    public boolean isComputer() {
        return false;
    }

    @Override
    public Level level() {
        return Level.HUMAN;
    }
}
