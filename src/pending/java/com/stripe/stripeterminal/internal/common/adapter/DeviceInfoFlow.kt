/*
 * Turns the callback-based reader info report into a single coroutine emission that pairs the USB
 * device with the first reported info.
 */
package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice
import com.stripe.jvmcore.hardware.status.ReaderInfo
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking

private suspend fun BbposUsbAdapterLegacy.emitDeviceInfo(
    usbDevice: UsbDevice,
    producer: ProducerScope<Pair<UsbDevice, ReaderInfo>>
) {
    // The first reader info reported completes the flow
    val getInfoDisposable = readerStatusListener.readerInfoObservable.subscribe {
        producer.trySendBlocking(Pair(usbDevice, it))
        producer.close()
    }

    // This is requested only after subscribing, so a reply that comes at once is not missed.
    deviceController.getDeviceInfo()

    // The subscription is disposed once the producer is closed or cancelled.
    producer.awaitClose {
        getInfoDisposable.dispose()
    }
}
