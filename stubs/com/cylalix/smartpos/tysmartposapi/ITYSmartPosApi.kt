// Stand-in for the Cylalix/TianYu smart-POS SDK (vendor, not served by any registry): the built-in
// printer is always ready and keeps a readable line per queued item in [output]; the camera
// scanner has no camera here, so a scan ends with result code -1.
package com.cylalix.smartpos.tysmartposapi

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import com.cylalix.smartpos.tysmartposapi.modules.printer.PrintElement
import com.cylalix.smartpos.tysmartposapi.modules.printer.PrinterInitListener
import com.cylalix.smartpos.tysmartposapi.modules.scanner.ScanResult
import com.cylalix.smartpos.tysmartposapi.modules.scanner.ScanResultListener

class ITYSmartPosApi private constructor() {
    /** What was printed, one entry per element. */
    val output = mutableListOf<String>()
    private val queue = mutableListOf<String>()
    private var ready = false

    val deviceSN: String get() = "TIANYU-STAND-IN"
    val printerStatus: Int get() = if (ready) 0 else -1

    fun initPrinter(listener: PrinterInitListener): Boolean {
        ready = true
        listener.onResult(true)
        return true
    }

    fun releasePrinter() { ready = false }
    fun setPrinterParameters(parameters: Bundle) {}
    fun setLineSpace(space: Int) {}
    fun appendPrintElement(element: PrintElement) { queue += "text:${element.text}" }
    fun appendBarcode(type: Int, data: String) { queue += "barcode:$type:$data" }
    fun appendBitmap(bitmap: Bitmap) { queue += "bitmap:${bitmap.width}x${bitmap.height}" }
    fun feedPaper(lines: Int) { queue += "feed:$lines" }

    fun startPrintElement() {
        output += queue
        queue.clear()
    }

    fun startScan(parameters: Bundle, listener: ScanResultListener) = listener.onResult(ScanResult(-1, null))
    fun stopScan() {}

    companion object {
        private val instance = ITYSmartPosApi()

        @JvmStatic
        fun get(context: Context): ITYSmartPosApi = instance
    }
}
