package com.stripe.stripeterminal.internal.common.adapter

import io.reactivex.rxjava3.functions.Consumer
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking
import com.stripe.stripeterminal.external.models.ReaderBatteryInfo

/**
 * Emits null battery info when the device reports it is busy while a battery info
 * request is in progress.
 */
internal class CloseOnDeviceBusy(
    private val legacy: BbposAdapterLegacy,
    private val scope: ProducerScope<ReaderBatteryInfo?>
) : Consumer<Unit> {
    /**
     * Sends null without closing; the flow ends only when its collector stops.
     */
    override fun accept(signal: Unit) {
        // A busy signal during any other operation is ignored.
        if (legacy.operationInProgress is BbposAdapterLegacy.RequestReaderBatteryInfoOperation) {
            scope.trySendBlocking(null)
        }
    }
}
