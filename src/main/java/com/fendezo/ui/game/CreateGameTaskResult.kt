/*
 * Holds the final left and right opponent levels that CreateGameTask resolved.
 */
package com.fendezo.ui.game

import com.fendezo.core.game.PlayerLevel

class CreateGameTaskResult {
    var levelLeft: PlayerLevel? = null

    var levelRight: PlayerLevel? = null
}
