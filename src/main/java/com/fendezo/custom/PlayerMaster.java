/*
 * Computer player for the MASTER level that keeps Player's inherited play, differing from
 * PlayerBachelor and PlayerStudent in its level and in passing LOWEST speed.
 */
package com.fendezo.custom;

import com.fendezo.core.game.Game;
import com.fendezo.core.game.Player;
import com.fendezo.core.game.PlayerList;

public class PlayerMaster extends Player {

    private static final long serialVersionUID = 1446833027249662417L;

    public PlayerMaster(PlayerList owner, Game game, Type type) {
        super(owner, game, type, Player.Speed.LOWEST);
    }
    
    @Override
    public boolean isComputer() {
        return true;
    }

    @Override
    public Level level() {
        return Level.MASTER;
    }
}
