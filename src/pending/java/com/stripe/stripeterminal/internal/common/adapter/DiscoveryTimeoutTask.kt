/*
 * Timer task that reports a USB discovery timeout to the adapter's failure callback when it runs.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.stripeterminal.external.models.TerminalException
import java.util.TimerTask

class DiscoveryTimeoutTask(
    private val operation: BbposUsbAdapterLegacy.DiscoverUsbReadersOperation,
    private val legacy: BbposUsbAdapterLegacy
) : TimerTask() {
    override fun run() {
        // A future that has already completed means discovery finished, so no timeout is reported.
        if (!operation.future.isDone) {
            legacy.onFailure(
                TerminalException(
                    TerminalException.TerminalErrorCode.USB_DISCOVERY_TIMED_OUT,
                    "Usb discovery timed out"
                )
            )
        }
    }
}
