// Stand-in for the iMin printer SDK (vendor library, not served by any registry): the built-in
// printer keeps a readable line per printed item in [output].
package com.imin.printerlib

import android.content.Context
import android.graphics.Bitmap
import android.text.Layout
import android.text.TextPaint

class IminPrintUtils private constructor() {
    enum class PrintConnectType { USB, BLUETOOTH, SPI }

    /** What was printed, one entry per call. */
    val output = mutableListOf<String>()
    val model: String = "IMIN-STAND-IN"
    var textAlignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL
    var textSize = 24
    var textLineSpacing = 0
    val textPaint = TextPaint()
    private var type: PrintConnectType? = null

    fun resetDevice() {}
    fun initPrinter(type: PrintConnectType?) { this.type = type }
    fun release() { type = null }
    /**
     * The status here only shows whether initPrinter was given a type (0) or not (-1), while the
     * iMin SDK reports the printer's real state.
     */
    fun getPrinterStatus(type: PrintConnectType?): Int = if (this.type != null) 0 else -1
    fun getPrinterStatus(type: PrintConnectType?, callback: (Int) -> Unit) = callback(getPrinterStatus(type))
    fun setPageFormat(format: Int) {}
    fun setTextStyle(style: Int) {}
    fun setLeftMargin(margin: Int) {}
    fun setBarCodeWidth(width: Int) {}
    fun setBarCodeHeight(height: Int) {}
    fun setBarCodeContentPrintPos(position: Int) {}
    fun setQrCodeSize(size: Int) {}
    fun setQrCodeErrorCorrectionLev(level: Int) {}
    fun enterPrinterBuffer(clean: Boolean) {}
    fun commitPrinterBuffer(callback: () -> Unit) = callback()
    /**
     * These print calls only append a readable line to output and send nothing to a printer,
     * unlike the iMin SDK, which prints on the terminal.
     */
    fun printText(text: String) { output += "text:$text" }
    fun printColumnsText(texts: Array<String>, weights: IntArray, aligns: IntArray, sizes: IntArray) {
        output += "texts:" + texts.joinToString("|")
    }
    fun printBarCode(type: Int, data: String, align: Int) { output += "barcode:$data" }
    fun printQrCode(data: String, align: Int) { output += "qr:$data" }
    fun printSingleBitmap(bitmap: Bitmap, align: Int) { output += "bitmap:${bitmap.width}x${bitmap.height}" }
    fun sendRAWData(data: ByteArray) { output += "raw:${data.size}" }
    fun printAndFeedPaper(dots: Int) { output += "feed:$dots" }
    fun fullCut() { output += "cut" }

    companion object {
        private val instance = IminPrintUtils()

        @JvmStatic
        fun getInstance(context: Context): IminPrintUtils = instance
    }
}
