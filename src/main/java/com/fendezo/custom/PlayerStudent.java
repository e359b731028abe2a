/*
 * Computer player for the STUDENT level that keeps Player's inherited play and passes HIGHEST
 * speed, where PlayerBachelor passes NORMAL.
 */
package com.fendezo.custom;

import com.fendezo.core.game.Game;
import com.fendezo.core.game.Player;
import com.fendezo.core.game.PlayerList;

public class PlayerStudent extends Player {

    private static final long serialVersionUID = -6865961786162038332L;

    public PlayerStudent(PlayerList owner, Game game, Type type) {
        super(owner, game, type, Player.Speed.HIGHEST);
    }
    
    @Override
    public boolean isComputer() {
        return true;
    }

    @Override
    public Level level() {
        return Level.STUDENT;
    }
}
