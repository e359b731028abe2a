/*
 * A Player built with a null speed argument that overrides isComputer to return false; context and
 * type go straight to Player.
 */
package com.fendezo.core.players;

import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.interfaces.GameContext;
import com.fendezo.core.library.Player;

public class PlayerHuman extends Player {

    public PlayerHuman(GameContext context, PlayerType type) {
        super(context, type, null);
    }

    @Override
    public boolean isComputer() {
        return false;
    }
}
