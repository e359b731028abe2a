/*
 * Holds the immutable, parcelable options for creating a game; only directory is required, and
 * unset fields default to 0, null, false or -1.
 */
package com.fendezo.ui.game

import android.os.Parcelable
import com.fendezo.core.game.Conventions
import com.fendezo.core.game.PlayerLevel
import kotlinx.parcelize.Parcelize

@Parcelize
data class CreateGameSettings(
		val directory: String,
		val poolLength: Int = 0,
		val levelLeft: PlayerLevel? = null,
		val levelRight: PlayerLevel? = null,
		val conventions: Conventions? = null,
		val isTournament: Boolean = false,
		val cityId: Int = -1
) : Parcelable
