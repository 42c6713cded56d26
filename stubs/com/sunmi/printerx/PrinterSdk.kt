// Stand-in for the Sunmi printerx SDK (com.sunmi:printerx is not served by the registry): one
// built-in printer that is always found and keeps a readable line per printed item in [output].
package com.sunmi.printerx

import android.content.Context
import android.graphics.Bitmap
import com.sunmi.printerx.api.PrintResult
import com.sunmi.printerx.enums.Command
import com.sunmi.printerx.enums.DividingLine
import com.sunmi.printerx.enums.PrinterInfo
import com.sunmi.printerx.enums.Status
import com.sunmi.printerx.style.BarcodeStyle
import com.sunmi.printerx.style.BaseStyle
import com.sunmi.printerx.style.BitmapStyle
import com.sunmi.printerx.style.QrStyle
import com.sunmi.printerx.style.TextStyle

class SdkException(message: String) : Exception(message)

class PrinterSdk private constructor() {
    private var printer: Printer? = null

    interface PrinterListen {
        fun onDefPrinter(printer: Printer?)
        fun onPrinters(printers: List<Printer>?)
    }

    fun getPrinter(context: Context, listen: PrinterListen) {
        val found = printer ?: Printer().also { printer = it }
        listen.onDefPrinter(found)
        listen.onPrinters(listOf(found))
    }

    fun destroy() {
        printer = null
    }

    /**
     * Logging settings are dropped here, while the real SDK switches its own log output on or off.
     */
    fun log(enable: Boolean, tag: String) {}

    class Printer {
        /** What was printed, one entry per call, e.g. "text:Total", "cut". */
        val output = mutableListOf<String>()
        private val queryApi = QueryApi()
        private val lineApi = LineApi(output)
        private val lcdApi = LcdApi()
        private val cashDrawerApi = CashDrawerApi()

        fun queryApi() = queryApi
        fun lineApi() = lineApi
        fun lcdApi() = lcdApi
        fun cashDrawerApi() = cashDrawerApi
    }

    class QueryApi {
        /**
         * Status is always READY and the ID is fixed text, while the real QueryApi reads both from
         * the printer.
         */
        val status: Status get() = Status.READY
        fun getInfo(info: PrinterInfo): String = if (info == PrinterInfo.ID) "SUNMI-STAND-IN" else ""
    }

    class LineApi(private val output: MutableList<String>) {
        fun initLine(style: BaseStyle) {}
        fun printText(text: String, style: TextStyle) { output += "text:$text" }
        fun printTexts(texts: Array<String>, weights: IntArray, styles: Array<TextStyle>) {
            output += "texts:" + texts.joinToString("|")
        }
        fun printBarCode(data: String, style: BarcodeStyle) { output += "barcode:$data" }
        fun printQrCode(data: String, style: QrStyle) { output += "qr:$data" }
        fun printBitmap(bitmap: Bitmap, style: BitmapStyle) { output += "bitmap:${bitmap.width}x${bitmap.height}" }
        fun printDividingLine(line: DividingLine, height: Int) { output += "divider:$line" }
        fun autoOut() { output += "out" }
    }

    class LcdApi {
        /**
         * Display commands do nothing here, unlike the real LcdApi, which drives the customer
         * display.
         */
        fun config(command: Command) {}
        fun showText(text: String, size: Int, fill: Boolean) {}
    }

    class CashDrawerApi {
        private var open = false
        fun isOpen(): Boolean = open
        /**
         * Only a flag is set and code 0 is reported; no drawer is driven, unlike the real call.
         */
        fun open(result: PrintResult?) {
            open = true
            result?.onResult(0, "")
        }
    }

    companion object {
        private val instance = PrinterSdk()

        @JvmStatic
        fun getInstance(): PrinterSdk = instance
    }
}
