package app.support

import app.coroutines.CoroutineDispatchers
import kotlinx.coroutines.CoroutineDispatcher

/** Produce a dispatcher capped to [parallelism] concurrent tasks; [dispatcherName] is not used. */
fun CoroutineDispatchers.limitedDispatcher(parallelism: Int, dispatcherName: String): CoroutineDispatcher =
    dispatcher().limitedParallelism(
        parallelism
    )
