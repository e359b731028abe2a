/*
 * Declares an action started by execute whose progress is observed through a StateFlow moving
 * between NotStarted, Loading and Loaded states.
 */
package com.elterel.async

import kotlinx.coroutines.flow.StateFlow

interface AsyncAction<Params, out Result> {

    fun execute(params: Params)

    /** Current state of the action. */
    val flow: StateFlow<State<Result>>

    sealed interface State<out Result> {
        class NotStarted<Result> : State<Result>
        class Loading<Result> : State<Result>
        data class Loaded<R>(val result: kotlin.Result<R>) : State<R>
    }
}
