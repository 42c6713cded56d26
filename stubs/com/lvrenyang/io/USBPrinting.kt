// Stand-in for the lvrenyang printer IO library (vendor, not served by any registry): a USB printer
// link opened through UsbManager; bytes go to the first bulk OUT endpoint.
package com.lvrenyang.io

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import com.lvrenyang.io.base.IOCallBack

class USBPrinting {
    private var callBack: IOCallBack? = null
    private var connection: UsbDeviceConnection? = null
    private var usbInterface: UsbInterface? = null
    private var endpoint: UsbEndpoint? = null

    fun setCallBack(callBack: IOCallBack) {
        this.callBack = callBack
    }

    val isOpened: Boolean get() = connection != null

    /** Opens the device; the call-back hears onStart, then onSuccess or onFailure. */
    fun open(usbManager: UsbManager, device: UsbDevice, context: Context): Boolean {
        callBack?.onStart()
        for (i in 0 until device.interfaceCount) {
            val candidate = device.getInterface(i)
            for (j in 0 until candidate.endpointCount) {
                val e = candidate.getEndpoint(j)
                if (e.type == UsbConstants.USB_ENDPOINT_XFER_BULK && e.direction == UsbConstants.USB_DIR_OUT) {
                    usbInterface = candidate
                    endpoint = e
                    break
                }
            }
            if (endpoint != null) break
        }
        val opened = if (endpoint != null && usbManager.hasPermission(device)) usbManager.openDevice(device) else null
        if (opened == null || !opened.claimInterface(usbInterface, true)) {
            opened?.close()
            callBack?.onFailure()
            return false
        }
        connection = opened
        callBack?.onSuccess()
        return true
    }

    /** Writes all bytes; returns the count written, or -1 when the link is closed or failed. */
    fun write(data: ByteArray): Int {
        val c = connection ?: return -1
        var offset = 0
        while (offset < data.size) {
            val n = c.bulkTransfer(endpoint, data, offset, data.size - offset, 3000)
            if (n <= 0) return -1
            offset += n
        }
        return data.size
    }

    fun close() {
        connection?.let {
            it.releaseInterface(usbInterface)
            it.close()
        }
        connection = null
    }
}
