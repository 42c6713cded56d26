/*
 * Stops the USB reader and emits Unit once the reader reports a disconnect, then closes the
 * channel.
 */
package com.stripe.stripeterminal.internal.common.adapter

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking

internal class DiscoverUsbReadersDisconnect(
    private val legacy: BbposUsbAdapterLegacy
) {
    suspend operator fun invoke(
        scope: ProducerScope<Unit>
    ) {
        val subscription = legacy.readerStatusListener.readerDisconnectObservable.subscribe {
            scope.trySendBlocking(Unit)
            scope.close()
        }

        // The disconnect handler is removed before stopping and registered again in awaitClose,
        // whether the channel closed normally or was cancelled.
        legacy.removeReaderDisconnectHandler()
        legacy.deviceController.stopUsb()

        scope.awaitClose {
            subscription.dispose()
            legacy.registerReaderDisconnectHandler()
        }
    }
}
