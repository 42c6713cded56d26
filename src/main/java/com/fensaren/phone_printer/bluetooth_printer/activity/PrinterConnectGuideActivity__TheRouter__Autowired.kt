/*
 * Copies a router parameter into `PrinterConnectGuideActivity.printerType`. `autowiredInject`
 * ignores any other object, then has each parser in `TheRouter.parserList` try two items: one with
 * an empty key and one with "printer_type". Each non-null result overwrites the field, so the last
 * success wins. Null keeps the current value.
 */
package com.fensaren.phone_printer.bluetooth_printer.activity

import androidx.annotation.Keep
import com.therouter.TheRouter
import com.therouter.router.AutowiredItem

@Keep
object PrinterConnectGuideActivity__TheRouter__Autowired {
    @JvmStatic
    val TAG = "Created by devuser, and KSP Version is 1.3.0."
    @JvmStatic
    val THEROUTER_APT_VERSION = "1.3.0"

    @JvmStatic
    fun autowiredInject(obj: Any) {
        if (obj is PrinterConnectGuideActivity) {
            for (parser in TheRouter.parserList) {
                try {
                    val result_: Any? = parser.parse("kotlin.String", obj, AutowiredItem("kotlin.String", "", 0, "", "com.fensaren.phone_printer.bluetooth_printer.activity.PrinterConnectGuideActivity", "printerType", false, ""))
                    if (result_ != null) {
                        // A result that is not a String throws `ClassCastException`, which the
                        // catch below absorbs.
                        obj.printerType = result_ as kotlin.String
                    }
                } catch (e: Exception) {
                    // Failures are swallowed; the stack trace is printed only in debug mode.
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }
                try {
                    val result_1: Any? = parser.parse("kotlin.String", obj, AutowiredItem("kotlin.String", "printer_type", 0, "", "com.fensaren.phone_printer.bluetooth_printer.activity.PrinterConnectGuideActivity", "printerType", false, "No desc."))
                    if (result_1 != null) {
                        obj.printerType = result_1 as kotlin.String
                    }
                } catch (e: Exception) {
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
