package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.jvmcore.hardware.status.ReaderInfo
import com.stripe.stripeterminal.external.models.ReaderBatteryInfo
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

/**
 * Emits the battery info read from the reader info, then closes the flow.
 */
internal class BatteryInfoConsumer(
    private val scope: ProducerScope<ReaderBatteryInfo?>
) : Consumer<ReaderInfo> {
    override fun accept(info: ReaderInfo) {
        // trySendBlocking blocks the emitting RxJava thread until the channel accepts the value.
        scope.trySendBlocking(ReaderBatteryInfo.fromReaderInfo(info))
        // Closing right after the send makes the flow complete after exactly one battery value.
        scope.close()
    }
}
