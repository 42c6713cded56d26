/*
 * Looks up attached USB devices through POSConnect and returns the first one whose vendor and
 * product IDs both match. getUsbDevice uses the application context from Utils and returns null
 * when nothing matches.
 */
package com.fensaren.hardware.usb_printer

import android.content.Context
import android.hardware.usb.UsbDevice
import android.os.Build
import androidx.annotation.RequiresApi
import com.blankj.utilcode.util.Utils
import net.posprinter.POSConnect

@Suppress("unused")
class CommonUsbPrinter {
    @RequiresApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    fun  getUsbDevice(vid:Int, pid:Int):UsbDevice? {

        getDeviceList(Utils.getApp())?.forEach {
            if (it.vendorId == vid && it.productId == pid) {


                return it


            }
        }
        return null;

    }

    fun getDeviceList(context: Context): List<UsbDevice>? {
        return POSConnect.getUsbDevices(context)
    }
}
