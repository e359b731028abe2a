/*
 * Computer player for the BACHELOR level that passes NORMAL speed to Player and otherwise keeps
 * Player's inherited play.
 */
package com.fendezo.custom;

import com.fendezo.core.game.Game;
import com.fendezo.core.game.Player;
import com.fendezo.core.game.PlayerList;

public class PlayerBachelor extends Player {

    private static final long serialVersionUID = -597669101398583537L;

    public PlayerBachelor(PlayerList owner, Game game, Type type) {
        super(owner, game, type, Player.Speed.NORMAL);
    }
    
    @Override
    public boolean isComputer() {
        return true;
    }

    @Override
    public Level level() {
        return Level.BACHELOR;
    }

}
