/*
 * A Player subclass whose constructor passes the given context and type to Player along with
 * PlayerSpeed.NORMAL.
 */
package com.fendezo.core.players;

import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.interfaces.GameContext;
import com.fendezo.core.library.Player;
import com.fendezo.core.library.PlayerSpeed;

public class PlayerBachelor extends Player {

    public PlayerBachelor(GameContext context, PlayerType type) {
        super(context, type, PlayerSpeed.NORMAL);
    }
}
