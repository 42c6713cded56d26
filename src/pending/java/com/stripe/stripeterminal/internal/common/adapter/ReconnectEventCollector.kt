/*
 * Consumes the events of a USB reader reconnect and applies each one to the legacy adapter's
 * state. Connectivity events drive the connection manager and then trigger legacy.update(). A
 * failure event fails the operation. A success records the reconnected reader with the status
 * manager, completes the operation with that reader and clears the in-progress operation.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.stripeterminal.internal.common.adapter.connection.UsbReaderReconnector
import com.stripe.stripeterminal.internal.common.adapter.connection.UsbReaderReconnector.ReconnectionEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ReconnectEventCollector(
    private val legacy: BbposUsbAdapterLegacy,
    private val operation: BbposUsbAdapterLegacy.ReconnectUsbReaderOperation
) : FlowCollector<UsbReaderReconnector.ReconnectionEvent> {
    override suspend fun emit(value: ReconnectionEvent) {
        when (value) {
            is ReconnectionEvent.UpdateConnectivity -> {
                // This when is used as an expression, so it must cover all three connectivity
                // steps, and legacy.update() runs after each of them.
                when (value) {
                    is ReconnectionEvent.UpdateConnectivity.StartConnectAttempt -> {
                        legacy.connectionManager.startConnect(value.reader)
                    }
                    is ReconnectionEvent.UpdateConnectivity.GetReaderInfo -> {
                        legacy.connectionManager.startReaderInfo()
                    }
                    is ReconnectionEvent.UpdateConnectivity.EndConnectAttempt -> {
                        legacy.connectionManager.endOperation()
                    }
                }. also { legacy.update() }
            }
            is ReconnectionEvent.FailedToReconnect -> {
                operation.failReconnection()
            }
            is ReconnectionEvent.ReconnectedToReader -> {
                legacy.statusManager.reconnected(value.reader)
                operation.set(value.reader)
                legacy.setOperationInProgress(legacy.NullOperation())
            }
        }
    }
}
