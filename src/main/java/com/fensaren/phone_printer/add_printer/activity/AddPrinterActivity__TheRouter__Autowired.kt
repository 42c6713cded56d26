/*
 * Sets AddPrinterActivity.printerId from whatever each registered TheRouter parser resolves. For
 * each parser, two lookups are tried, and any non-null result is assigned.
 */
package com.fensaren.phone_printer.add_printer.activity

import androidx.annotation.Keep
import com.therouter.TheRouter
import com.therouter.router.AutowiredItem
import com.therouter.router.interceptor.AutowiredParser

@Keep
object AddPrinterActivity__TheRouter__Autowired {
    val TAG: String = "Created by routerdev, and KSP Version is 1.3.0."
    val THEROUTER_APT_VERSION: String = "1.3.0"
    @JvmStatic
    public fun autowiredInject(obj: Any) {
        // Any object that is not an AddPrinterActivity is left untouched.
        if (obj !is AddPrinterActivity) return

        // A later non-null result overwrites an earlier one. Within one parser, the "printer_id"
        // lookup runs second, so it wins.
        for (parser in TheRouter.parserList) {
                try {
                    // A failed lookup is printed only when TheRouter.isDebug is set and is
                    // otherwise swallowed. printerId then keeps its value and the loop goes on.
                    parser.parse<Int?>("kotlin.Int", obj, AutowiredItem("kotlin.Int", "", 0, "", "com.fensaren.phone_printer.add_printer.activity.AddPrinterActivity", "printerId", false, ""))?.let { obj.printerId = it }
                } catch (e: Exception) { if (TheRouter.isDebug) e.printStackTrace() }
                try {
                    // Differs from the previous lookup only in key and description.
                    parser.parse<Int?>("kotlin.Int", obj, AutowiredItem("kotlin.Int", "printer_id", 0, "", "com.fensaren.phone_printer.add_printer.activity.AddPrinterActivity", "printerId", false, "No desc."))?.let { obj.printerId = it }
                } catch (e: Exception) { if (TheRouter.isDebug) e.printStackTrace() }
        }
    }
}
