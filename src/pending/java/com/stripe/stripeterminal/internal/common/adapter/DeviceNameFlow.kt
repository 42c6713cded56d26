/*
 * After connecting to a USB reader, this fetches its device info once and then disconnects,
 * whether the fetch succeeds, returns nothing or fails.
 */
package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice
import com.stripe.jvmcore.hardware.status.ReaderInfo
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

private suspend fun BbposUsbAdapterLegacy.fetchDeviceName(
    connectOperation: BbposUsbAdapterLegacy.DiscoverUsbReadersOperation,
    device: UsbDevice,
): Pair<UsbDevice, ReaderInfo>? = coroutineScope {
    // If the connect flow emits nothing, the result is null and no disconnect is attempted.
    val connectedReader = connectOperation.connect(device).firstOrNull() ?: return@coroutineScope null

    try {
        connectOperation.getDeviceInfo(connectedReader).firstOrNull()
    } catch (t: Throwable) {
        // If the scope is inactive, the non-suspending disconnectUnsafe is used; otherwise
        // disconnect is collected under NonCancellable. The original error is then rethrown.
        if (!isActive) {
            logger.i("disconnectUnsafe()")
            connectOperation.disconnectUnsafe()
        } else {
            withContext(NonCancellable) {
                connectOperation.disconnect().collect()
            }
        }
        throw t
    }
    .also {
        if (isActive) {
            withContext(NonCancellable) {
                connectOperation.disconnect().collect()
            }
        } else {
            logger.i("disconnectUnsafe()")
            connectOperation.disconnectUnsafe()
        }
    }
}
