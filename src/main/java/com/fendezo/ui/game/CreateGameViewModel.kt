/*
 * Exposes game creation as an async action in viewModelScope, running one CreateGameTask for each
 * set of settings it receives.
 */
package com.fendezo.ui.game

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.elterel.async.AsyncAction

class CreateGameViewModel(application: Application) : AndroidViewModel(application) {
    val gameCreator = AsyncAction<CreateGameSettings, CreateGameTaskResult>(viewModelScope) { settings ->
        CreateGameTask(settings).execute()
    }
}
