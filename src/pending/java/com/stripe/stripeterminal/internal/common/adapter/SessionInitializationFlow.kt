package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.core.hardware.Reader
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking

/**
 * Creates a flow which subscribes to the session initialization callbacks, calling [legacy] to start the sessions, and
 * closing the flow when the listeners notify any events
 */
internal class SessionInitializationFlow(
    private val legacy: BbposAdapterLegacy,
    private val reader: Reader,
) {

    suspend operator fun invoke(scope: ProducerScope<Unit>) {
        // Both listeners subscribe before startSession is called, so an immediate callback is not
        // lost.
        val sessionInitializedListener = legacy.readerStatusListener.sessionInitializedObservable.subscribe {
            scope.trySendBlocking(Unit)
            scope.close()
        }

        val sessionExceptionListener = legacy.readerStatusListener.sessionExceptionObservable.subscribe {
            // Keeps the original error as the cause of the cancellation.
            scope.cancel(CancellationException(it.message, it))
        }

        legacy.connectionManager.startSession(reader)

        legacy.update()

        // Suspends until the flow closes or is cancelled, then disposes both listeners.
        scope.awaitClose {
            sessionInitializedListener.dispose()
            sessionExceptionListener.dispose()
        }
    }
}
