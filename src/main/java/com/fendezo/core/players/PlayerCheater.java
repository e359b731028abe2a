/*
 * Extends AdvancedPlayer, constructing it with PlayerSpeed.LOWEST, and overrides the XRay hook so
 * that it returns true for this player.
 */
package com.fendezo.core.players;

import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.interfaces.GameContext;
import com.fendezo.core.library.AdvancedPlayer;
import com.fendezo.core.library.PlayerSpeed;

public class PlayerCheater extends AdvancedPlayer {

    public PlayerCheater(GameContext context, PlayerType type) {
        super(context, type, PlayerSpeed.LOWEST);
    }

    @Override
    protected boolean XRay() {
        return true;
    }
}
