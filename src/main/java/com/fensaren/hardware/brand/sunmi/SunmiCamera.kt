package com.fensaren.hardware.brand.sunmi

import android.app.Activity
import android.content.Intent

/**
 * The camera scanner of Sunmi terminals, started as the system scan activity; the result comes
 * back to the caller's onActivityResult under requestCode (see SunmiInterPrinter.handleScanResult).
 */
class SunmiCamera private constructor() {

    /** Returns false when no scan activity can be started. */
    fun startScan(activity: Activity, requestCode: Int): Boolean {
        for (action in arrayOf("com.summi.scan", "com.sunmi.scanner.qrscanner")) {
            try {
                activity.startActivityForResult(Intent(action), requestCode)
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    companion object {
        private val instance = SunmiCamera()

        @JvmStatic
        fun getInstance(): SunmiCamera = instance
    }
}
