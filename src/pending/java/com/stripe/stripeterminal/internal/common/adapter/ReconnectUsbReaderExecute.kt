/*
 * Runs a USB reader reconnect by streaming the reconnector's events for the operation's reader
 * into a ReconnectEventCollector, suspending until the flow finishes.
 */
package com.stripe.stripeterminal.internal.common.adapter

internal class ReconnectUsbReaderExecute(
    private val operation: BbposUsbAdapterLegacy.ReconnectUsbReaderOperation,
    private val legacy: BbposUsbAdapterLegacy
) {
    suspend fun execute() {
        operation
            .reconnector
            .reconnect(operation.reader)
            .collect(ReconnectEventCollector(legacy, operation))
    }
}
