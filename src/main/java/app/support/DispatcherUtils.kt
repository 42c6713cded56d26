package app.support

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** Produce a dispatcher capped to [parallelism] concurrent tasks; [dispatcherName] is not used. */
fun Dispatchers.limitedDispatcher(parallelism: Int, dispatcherName: String): CoroutineDispatcher =
    IO.limitedParallelism(
        parallelism
    )
