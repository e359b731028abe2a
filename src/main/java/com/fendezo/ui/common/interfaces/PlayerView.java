/*
 * Lets a view hold a PlayerType that can be set and read back.
 */
package com.fendezo.ui.common.interfaces;

import com.fendezo.core.game.PlayerType;

public interface PlayerView {

    void setPlayerType(PlayerType type);

    PlayerType getPlayerType();
}
