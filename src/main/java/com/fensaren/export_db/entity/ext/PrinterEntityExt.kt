/*
 * Converts USB vendor and product IDs to and from a colon-joined decimal string, so "1155:22304"
 * parses to Pair(1155, 22304).
 */
package com.fensaren.export_db.entity.ext

import android.hardware.usb.UsbDevice
import com.fensaren.export_db.entity.PrinterEntity

fun PrinterEntity.getUsbDeviceVidPid(): Pair<Int, Int> {
    // A non-numeric part throws NumberFormatException, and a missing colon throws
    // IndexOutOfBoundsException.
    val list = this.sn.split(":")
    return Pair(Integer.parseInt(list[0]), Integer.parseInt(list[1]))
}

fun UsbDevice.getUsbPrinterVidPid(): String {
    return "${vendorId}:${productId}"
}

fun String.getUsbDeviceVidPid(): Pair<Int, Int> {
    val list = this.split(":")
    return Pair(Integer.parseInt(list[0]), Integer.parseInt(list[1]))
}
