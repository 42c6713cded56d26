package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice
import com.stripe.stripeterminal.external.models.TerminalErrorCode
import com.stripe.stripeterminal.external.models.TerminalException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

internal class UsbPermissionDeniedAction(
    private val continuation: Continuation<UsbDevice>
) : () -> Unit {
    override operator fun invoke() {
        // Fails the suspended permission request with USB_PERMISSION_DENIED. Like the resumer,
        // this must run at most once per continuation.
        continuation.resumeWithException(
            TerminalException(
                TerminalErrorCode.USB_PERMISSION_DENIED,
                "You must grant Terminal SDK permission to connect to USB reader."
            )
        )
    }
}
