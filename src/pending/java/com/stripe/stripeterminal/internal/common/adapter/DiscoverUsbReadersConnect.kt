/*
 * Starts a USB session for one device and reports the result through a channel producer. The
 * connect and disconnect observables are subscribed before the controller starts USB, so events
 * raised once USB starts reach the subscriber. The subscription lives until the channel closes.
 */
package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice
import com.stripe.core.hardware.Optional
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking

internal class DiscoverUsbReadersConnect(
    private val legacy: BbposUsbAdapterLegacy,
    private val usbDevice: UsbDevice
) {
    suspend operator fun invoke(
        scope: ProducerScope<UsbDevice?>
    ) {
        // Sends the device once connected, or null if the reader disconnects first, then closes.
        val subscription = Observable.merge(
            legacy.readerStatusListener.readerConnectObservable
                .map { Optional.of(usbDevice) },
            legacy.readerStatusListener.readerDisconnectObservable
                .map { Optional.absent<UsbDevice>() }
        ).subscribe {
            scope.trySendBlocking(it.getOrNull())
            scope.close()
        }

        legacy.deviceController.startUsbWithDeviceName(usbDevice.deviceName)

        // Suspends until the subscriber closes the channel or the collector cancels, and then
        // disposes the subscription either way.
        scope.awaitClose {
            subscription.dispose()
        }
    }
}
