/*
 * Computer player for the CHEATER level built on AdvancedPlayer at LOWEST speed, whose XRay
 * returns true where PlayerRobot's returns false.
 */
package com.fendezo.custom;

import com.fendezo.core.game.Game;
import com.fendezo.core.game.Player;
import com.fendezo.core.game.PlayerList;
import com.fendezo.core.library.AdvancedPlayer;

public class PlayerCheater extends AdvancedPlayer {

    private static final long serialVersionUID = -5530306725147609157L;

    public PlayerCheater(PlayerList owner, Game game, Type type) {
        super(owner, game, type, Player.Speed.LOWEST);
    }
    
    @Override
    public boolean isComputer() {
        return true;
    }

    @Override
    protected boolean XRay() {
        return true;
    }

    @Override
    public Level level() {
        return Level.CHEATER;
    }
}
