/*
 * Wraps a coroutine continuation as a UsbDevice callback, so a granted USB permission resumes the
 * suspended caller with that device.
 */
package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class UsbPermissionResumer(
    private val continuation: Continuation<UsbDevice>
) : (UsbDevice) -> Unit {

    override operator fun invoke(usbDevice: UsbDevice) {
        continuation.resume(usbDevice)
    }
}
