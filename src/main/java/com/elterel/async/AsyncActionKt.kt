/*
 * Adds helpers over AsyncAction that narrow its state flow to finished outcomes, plus a factory
 * returning the coroutine-backed implementation.
 */
@file:JvmName("AsyncActionKt")

package com.elterel.async

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

val <Params, R> AsyncAction<Params, R>.state: AsyncAction.State<R>
    get() = flow.value

val <Params, R : Any> AsyncAction<Params, R>.resultFlow: Flow<kotlin.Result<R>>
    get() = flow {
        // The StateFlow never completes, so this collection runs until cancelled, starting from
        // the current state.
        this@resultFlow.flow.collect { state ->
            if (state is AsyncAction.State.Loaded) {
                emit(state.result)
            }
        }
    }

val <Params, R : Any> AsyncAction<Params, R>.dataFlow: Flow<R>
    get() = resultFlow.map { it.getOrNull() }.filterNotNull()

fun <Params, Result : Any> AsyncAction(
    coroutineScope: CoroutineScope,
    loader: suspend (Params) -> Result,
): AsyncAction<Params, Result> = AsyncActionImpl(coroutineScope, loader)
