/*
 * Consumer for reader exceptions in the battery info flow that turns any exception into a null
 * battery info value on the producer's channel.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.jvmcore.hardware.status.ReaderException
import com.stripe.stripeterminal.external.models.ReaderBatteryInfo
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

/**
 * Emits null battery info when the reader reports an exception.
 */
internal class CloseOnBatteryException(
    private val scope: ProducerScope<ReaderBatteryInfo?>
) : Consumer<ReaderException> {
    override fun accept(exception: ReaderException) {
        // The exception itself is dropped; only null reaches the channel.
        scope.trySendBlocking(null)
    }
}
