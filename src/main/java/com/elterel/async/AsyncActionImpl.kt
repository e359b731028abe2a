/*
 * Implements AsyncAction by launching the loader in the given scope on each execute call,
 * publishing Loading before it runs and then Loaded.
 */
package com.elterel.async

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class AsyncActionImpl<Params, Result>(
    private val coroutineScope: CoroutineScope,
    private val loader: suspend (Params) -> Result,
) : AsyncAction<Params, Result> {

    override val flow = MutableStateFlow<AsyncAction.State<Result>>(AsyncAction.State.NotStarted())

    override fun execute(params: Params) {
        coroutineScope.launch {
            performLoad(params)
        }
    }

    private suspend fun performLoad(params: Params) {
        flow.value = AsyncAction.State.Loading()
        // runCatching turns a thrown exception into a failed Result, so the flow still ends in
        // Loaded.
        flow.value = AsyncAction.State.Loaded(runCatching { loader(params) })
    }

}
