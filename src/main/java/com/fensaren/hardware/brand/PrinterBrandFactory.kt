/*
 * Hands out one printer backend per brand and reuses a cached instance where it can. getPrinter
 * reconnects a cached backend that is no longer connected, or builds a new one and caches it only
 * on a successful connect. disConnect forwards to the cached backend, if there is one.
 */
package com.fensaren.hardware.brand

import android.os.Build
import com.fensaren.hardware.IInterface.IPrinter
import com.fensaren.hardware.brand.imin.IminPrinter
import com.fensaren.hardware.brand.sunmi.SunmiInterPrinter
import com.fensaren.hardware.brand.tianyu.TianYuPrinter
import com.fensaren.hardware.brand.tianyu.TianYuSmartPrinter
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Singleton

object PrinterBrandFactory {

    private val printers = ConcurrentHashMap<Brand, IPrinter>()

    fun disConnect(brand: Brand) {
        printers[brand]?.disConnect()
    }

    @Singleton
    fun getPrinter(brand: Brand, connectStatus: (Int) -> Unit): IPrinter? {
        var printer = printers[brand]
        if (printer != null) {
            if (printer.isConnected()) {
                connectStatus(0)
                return printer
            } else {
                // The same instance is returned whatever the re-init outcome, and connectStatus
                // receives the new code.
                printer.initPrinter(connectStatus)
                return printer
            }
        }

        printer = when (brand) {
            Brand.SUNMI -> SunmiInterPrinter()
            Brand.TIANYU -> TianYuPrinter()
            Brand.IMIN -> IminPrinter()
            Brand.TIANYU_SMART -> TianYuSmartPrinter()
        }
        // conn changes only if initPrinter runs its callback before returning. A 0 delivered later
        // leaves the printer uncached, so the next call builds a fresh instance.
        var conn: Int = -1
        printer.initPrinter {
            connectStatus(it)
            conn = it
        }
        if (conn == 0) {
            printers[brand] = printer
        }
        return printer
    }

    fun getSupportBrand() {
        println("device: ${Build.DEVICE} ----${Build.BRAND} ------${Build.MANUFACTURER} ---- ${Build.PRODUCT}")
    }
}
