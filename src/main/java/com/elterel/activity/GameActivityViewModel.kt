package com.elterel.activity

import androidx.lifecycle.ViewModel

/**
 * ViewModel of [AbstractGameActivity].
 */
class GameActivityViewModel : ViewModel() {
    /** Reference to an [AbstractGameActivity.AbstractLoadingTask] held by this ViewModel. */
    var backgroundLoader: AbstractGameActivity.AbstractLoadingTask<*, *>? = null
}
