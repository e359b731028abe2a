/*
 * A Player subclass whose constructor passes the given context and type to Player along with
 * PlayerSpeed.LOW.
 */
package com.fendezo.core.players;

import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.interfaces.GameContext;
import com.fendezo.core.library.Player;
import com.fendezo.core.library.PlayerSpeed;

public class PlayerRobot extends Player {

    public PlayerRobot(GameContext context, PlayerType type) {
        super(context, type, PlayerSpeed.LOW);
    }
}
