/*
 * Fetches the reader's battery info once and stores it in the operation. invoke builds a callback
 * flow and passes its first value to the operation's set. The producer waits for a non-null card
 * status, subscribes to the battery, exception and device-busy observables, then sends the battery
 * request.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.stripeterminal.external.models.ReaderBatteryInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.rx3.asFlow

/**
 * Executes a battery info request operation, using the legacy [adapter] to fetch and update [operation] when the
 * battery info has been received.
 */
internal class RequestReaderBatteryInfoExecute(
    private val operation: BbposAdapterLegacy.RequestReaderBatteryInfoOperation,
    private val adapter: BbposAdapterLegacy
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val batteryInfoFlow = callbackFlow<ReaderBatteryInfo> {
            readerBatteryInfoFlow()
        }
        // Suspends for one value; if the channel closes with none sent, first() throws
        // NoSuchElementException.
        operation.set(batteryInfoFlow.first())
    }

    private suspend fun ProducerScope<ReaderBatteryInfo>.readerBatteryInfoFlow() {
        with(adapter) {
            // Wait for the card status, then listen to events
            // for the battery report and any errors that arise
            emvTransactionListener.cardStatusObservable.asFlow().first { it != null }
            val batteryListener = readerStatusListener.readerBatteryInfoObservable
                .subscribe {
                    // Sending then closing makes this the flow's single value.
                    trySendBlocking(it)
                    close()
                }

            val readerExceptionListener = readerStatusListener.readerExceptionObservable
                .subscribe {
                    // Cancels the producer, so first() fails with the reader error's message
                    // instead of returning.
                    cancel(CancellationException(it.message, null))
                }

            val readerDeviceBusyListener = readerStatusListener.readerDeviceBusyObservable
                .subscribe {
                    // Closes without a value, then ends the connection operation and calls update.
                    close()
                    connectionManager.endOperation()
                    update()
                }

            readerInfoController.requestReaderBatteryInfo()

            // Keeps the producer suspended until it is closed or cancelled, then disposes all
            // three subscriptions.
            awaitClose {
                batteryListener.dispose()
                readerExceptionListener.dispose()
                readerDeviceBusyListener.dispose()
            }
        }
    }
}
