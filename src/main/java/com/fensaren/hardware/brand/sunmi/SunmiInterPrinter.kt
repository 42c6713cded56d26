/*
 * Adapts the printerx SDK to the app's IPrinter contract. initPrinter asks the SDK for its default
 * printer and stores it in curPrinter, which the print, cash-drawer, query and LCD calls then go
 * through, so those calls do nothing until the listener has delivered a printer and again after
 * disConnect clears it. Print methods translate the app's FontStyle, QRStyle, BarCodeStyle and
 * LineStyle into SDK style builders and hand them to the line API, and printDone ends a job. LCD
 * support is probed on first use and remembered in isInitLcd, and LCD text is shown from a
 * background coroutine where a newer request cancels a pending one. Scanning launches an external
 * scan activity, and handleScanResult reads back its first result, tagged with the type remembered
 * by startScan.
 */
package com.fensaren.hardware.brand.sunmi

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.hardware.IInterface.IPrinter
import com.fensaren.hardware.R
import com.fensaren.hardware.brand.Brand
import com.fensaren.hardware.common.BarCodeStyle
import com.fensaren.hardware.common.FontStyle
import com.fensaren.hardware.common.LineStyle
import com.fensaren.hardware.common.QRStyle
import com.fensaren.hardware.common.enums.Align
import com.fensaren.hardware.common.enums.ConnectStatus
import com.fensaren.hardware.common.enums.Divider
import com.fensaren.hardware.common.enums.PrintConnectType
import com.fensaren.hardware.common.enums.Rotate
import com.sunmi.printerx.PrinterSdk
import com.sunmi.printerx.SdkException
import com.sunmi.printerx.api.PrintResult
import com.sunmi.printerx.enums.Command
import com.sunmi.printerx.enums.DividingLine
import com.sunmi.printerx.enums.ErrorLevel
import com.sunmi.printerx.enums.HumanReadable
import com.sunmi.printerx.enums.ImageAlgorithm
import com.sunmi.printerx.enums.PrinterInfo
import com.sunmi.printerx.enums.Status
import com.sunmi.printerx.enums.Symbology
import com.sunmi.printerx.style.BarcodeStyle
import com.sunmi.printerx.style.BaseStyle
import com.sunmi.printerx.style.BitmapStyle
import com.sunmi.printerx.style.QrStyle
import com.sunmi.printerx.style.TextStyle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SunmiInterPrinter(
    override var logEnable: Boolean = false,
    override var connectType: PrintConnectType = PrintConnectType.USB,
) : IPrinter {
    /**
     * Set only by the onDefPrinter callback and cleared by disConnect. While null, isConnected and
     * isSupportPrint report false and the safe-call chains below skip the SDK call, so queries
     * fall back to "" or false.
     */
    var curPrinter: PrinterSdk.Printer? = null

    /**
     * Remembered by startScan so that handleScanResult can echo it back; null is reported as "".
     */
    private var scanType: String? = null
    /**
     * Caches a successful LCD INIT so config(Command.INIT) is sent once per connection; disConnect
     * resets it so the next printer is initialised again.
     */
    private var isInitLcd = false

    override fun brand(): Brand {
        return Brand.SUNMI
    }

    /**
     * Concatenates the chunks in order: the first pass sums their sizes to allocate an exact
     * buffer and the second copies byte by byte, so [[1,2],[3]] gives [1,2,3] and an empty input
     * gives an empty array rather than null.
     */
    fun byteArraysToBytes(data: Array<ByteArray>): ByteArray? {
        var length = 0
        for (i in data.indices) {
            length += data[i].size
        }
        val send = ByteArray(length)
        var k = 0
        for (i in data.indices) for (j in 0 until data[i].size) {
            send[k] = data[i][j]
            k++
        }
        return send
    }

    override fun cutPaper() {
    }

    @Throws(SdkException::class)
    override fun deviceSn(): String {
        // Returns "" when no printer is attached; the SDK query itself may throw SdkException.
        return curPrinter?.queryApi()?.getInfo(PrinterInfo.ID) ?: ""
    }

    override fun disConnect() {
        // Destroys the SDK singleton before dropping the reference, and resets isInitLcd so a
        // later connection probes the LCD again.
        PrinterSdk.getInstance().destroy()
        curPrinter = null
        isInitLcd = false
    }

    @get:Throws(SdkException::class)
    override val connectedStatus: ConnectStatus
        get() = when (curPrinter?.queryApi()?.status) {
            Status.READY -> {
                ConnectStatus.CONNECTED
            }

            Status.OFFLINE -> {
                ConnectStatus.CLOSED
            }

            else -> {
                ConnectStatus.FAILED
            }
        }

    override fun handleScanResult(result: Intent): Map<String, Any> {
        val extras = result.extras
        // Expects a "data" extra holding a list of maps; the loop returns on its first element, so
        // only the first scanned value is reported, and a missing or empty list gives an empty
        // map.
        val data = extras?.getSerializable("data") as? ArrayList<*>
        val it = data?.iterator()
        while (it != null && it.hasNext()) {
            val obj = it.next() as HashMap<*, *>
            return mapOf(
                "type" to (scanType ?: ""),
                "value" to (obj["VALUE"] as? String ?: "")
            )
        }
        return emptyMap()
    }

    override fun initLine(style: LineStyle) {
        // Width, height and x position come from the LineStyle; the alignment mapped below centres
        // anything other than LEFT or RIGHT.
        val lineStyle = BaseStyle.getStyle()
            .setWidth(style.width)
            .setHeight(style.height)
            .setPosX(style.posX)

        val posX = when (style.align) {
            com.fensaren.hardware.common.enums.Align.LEFT -> {
                com.sunmi.printerx.enums.Align.LEFT
            }

            com.fensaren.hardware.common.enums.Align.RIGHT -> {
                com.sunmi.printerx.enums.Align.RIGHT
            }

            else -> {
                com.sunmi.printerx.enums.Align.CENTER
            }
        }

        lineStyle.setAlign(posX)

        // Becomes the line API's current line setup; printLine calls this before each text so its
        // alignment applies.
        curPrinter?.lineApi()?.initLine(lineStyle)

    }

    override fun initPrinter(connectStatus: (Int) -> Unit) {
        // The printer list callback is ignored; only the default printer is used, reported as 0
        // when present and -1 when it is null or getPrinter throws.
        val listener = object : PrinterSdk.PrinterListen {
            override fun onPrinters(printers: List<PrinterSdk.Printer>?) {

            }

            override fun onDefPrinter(printer: PrinterSdk.Printer?) {
                curPrinter = printer
                if (printer != null) {
                    connectStatus(0)
                    // isSupportLcd also sends the LCD INIT on first success, so the welcome text
                    // is shown only where that INIT works.
                    if (isSupportLcd()) {
                        showLcdText(
                            StringUtils.getString(
                                R.string.lcd_welcome
                            )
                        )
                    }
                } else {
                    connectStatus(-1)
                }
            }
        }
        try {
            PrinterSdk.getInstance().getPrinter(Utils.getApp(), listener)
        } catch (e: Exception) {
            connectStatus(-1)
        }
    }

    @Throws(SdkException::class)
    override fun isCashOpened(): Boolean {
        // Reports false when no printer is attached.
        return curPrinter?.cashDrawerApi()?.isOpen() ?: false
    }

    override fun isConnected(): Boolean {
        return curPrinter != null
    }

    override fun isSupportLcd(): Boolean {
        // Only success is cached: without an LCD, or with no printer yet, each call tries INIT
        // again and returns false.
        if (isInitLcd) {
            return true
        } else {
            try {
                val lcdApi = curPrinter?.lcdApi() ?: return false
                lcdApi.config(Command.INIT)
                isInitLcd = true
                return true
            } catch (e: Exception) {
                return false
            }
        }
    }

    override fun isSupportPrint(): Boolean {
        return curPrinter != null
    }

    override fun isSupportScan(): Boolean {
        // Returns true regardless of the printer; the result of startScan tells whether a scanner
        // activity actually launched.
        return true
    }

    override fun log() {
        PrinterSdk.getInstance().log(logEnable, "SunmiInterPrinter")
    }

    @Throws(SdkException::class)
    override fun openCash(onResult: ((Int, String) -> Unit)?) {
        // With no callback, null is passed to open; otherwise the SDK result is forwarded with a
        // null message replaced by "".
        curPrinter?.cashDrawerApi()?.open(
            onResult?.let {
                object : PrintResult() {
                    override fun onResult(code: Int, msg: String?) {
                        it(code, msg ?: "")
                    }
                }
            })
    }

    override fun printBarCode(str: String, style: BarCodeStyle) {
        curPrinter?.lineApi()?.printBarCode(str, getBarCodeStyle(style))

    }

    override fun printBitmap(bitmap: Bitmap, style: QRStyle) {
        val bitmapStyle = BitmapStyle.getStyle()
            .setAlgorithm(ImageAlgorithm.BINARIZATION)
        bitmapStyle.setWidth(style.width)
        bitmapStyle.setHeight(style.height)
        bitmapStyle.setPosX(style.xOffset)
        bitmapStyle.setPosY(style.yOffset)

        val align = when(style.align) {
            com.fensaren.hardware.common.enums.Align.LEFT -> {
                com.sunmi.printerx.enums.Align.LEFT
            }
            com.fensaren.hardware.common.enums.Align.RIGHT -> {
                com.sunmi.printerx.enums.Align.RIGHT
            }
            else -> {
                com.sunmi.printerx.enums.Align.CENTER
            }
        }
        bitmapStyle.setAlign(align)
        curPrinter?.lineApi()?.printBitmap(bitmap, bitmapStyle)
    }

    override fun printColTexts(strs: Array<String>, rowWeight: IntArray, style: Array<FontStyle>) {

        // Each column gets its own TextStyle, and the text, weight and style arrays are passed
        // through unchanged, pairing by index.
        val styles = style.map { getTextStyle(it) }
        curPrinter?.lineApi()?.printTexts(strs, rowWeight, styles.toTypedArray())
    }

    override fun printDivider(divider: Divider, size: Int) {
        // Any Divider other than DOTTED or SOLID prints an EMPTY line of the given size.
        val dividingLine = when (divider) {
            Divider.DOTTED -> DividingLine.DOTTED
            Divider.SOLID -> DividingLine.SOLID
            else -> DividingLine.EMPTY
        }
        curPrinter?.lineApi()?.printDividingLine(dividingLine, size)
    }

    override fun printDone() {
        // Ends a job through autoOut; printStart and cutPaper have empty bodies, so no separate
        // cut is issued.
        curPrinter?.lineApi()?.autoOut()
    }

    override fun printLine(str: String, style: FontStyle) {
        // Resets the line setup using only the font's alignment, with the other LineStyle fields
        // at their defaults, before printing the text.
        initLine(LineStyle(align = style.align))
        curPrinter?.lineApi()?.printText(str, getTextStyle(style))
    }

    override fun printQR(str: String, style: QRStyle) {
        curPrinter?.lineApi()?.printQrCode(str, getQRStyle(style))
    }

    override fun printStart() {

    }

    
    override fun startScan(activity: Activity, scanType: String?): Boolean {
        this.scanType = scanType
        try {
            // Tries the first scan action; if starting it throws, the second action is tried, and
            // both use request code 1, which the caller's result handling has to match.
            val intent = Intent("com.summi.scan")
            activity.startActivityForResult(intent, 1)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                activity.startActivityForResult(Intent("com.sunmi.scanner.qrscanner"), 1)
                return true
            } catch (e: Exception) {
                return false
            }
        }
    }

    private fun getBarCodeStyle(style: BarCodeStyle): BarcodeStyle {
        val barcodeStyle = BarcodeStyle.getStyle()
        barcodeStyle.setDotWidth(style.dotWidth)
        barcodeStyle.setBarHeight(style.barHeight)
        // The human-readable position and CODE128 symbology are fixed; only sizes, offsets,
        // alignment and rotation come from BarCodeStyle.
        barcodeStyle.setReadable(HumanReadable.POS_ONE)
        barcodeStyle.setSymbology(Symbology.CODE128)
        barcodeStyle.setWidth(style.width)
        barcodeStyle.setHeight(style.height)
        barcodeStyle.setPosX(style.xOffset)
        barcodeStyle.setPosY(style.yOffset)

        barcodeStyle.setAlign(
            when (style.align) {
                Align.LEFT -> com.sunmi.printerx.enums.Align.LEFT
                Align.RIGHT -> com.sunmi.printerx.enums.Align.RIGHT
                else -> com.sunmi.printerx.enums.Align.CENTER
            }
        )
        // Any rotation outside the four listed values falls back to ROTATE_0.
        barcodeStyle.setRotate(
            when (style.rotate) {
                Rotate.ROTATE_90 -> com.sunmi.printerx.enums.Rotate.ROTATE_90
                Rotate.ROTATE_180 -> com.sunmi.printerx.enums.Rotate.ROTATE_180
                Rotate.ROTATE_270 -> com.sunmi.printerx.enums.Rotate.ROTATE_270
                Rotate.ROTATE_0 -> com.sunmi.printerx.enums.Rotate.ROTATE_0
                else -> com.sunmi.printerx.enums.Rotate.ROTATE_0
            }
        )

        return barcodeStyle
    }

    /**
     * Created on the first LCD request; SupervisorJob keeps one failed job from cancelling the
     * scope, and Dispatchers.Default keeps the LCD calls off the caller's thread.
     */
    private val coroutineScope: CoroutineScope by lazy {
        CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }

    private var lcdJob: Job? = null
    override fun showLcdText(text: String, delayMillis: Long) {
        // Cancelling the pending job means rapid calls show only the latest text: a delayed
        // message replaced before its delay ends never appears.
        lcdJob?.cancel()

        lcdJob = coroutineScope.launch {
            if (delayMillis > 0) {
                delay(delayMillis)
            }
            try {
                curPrinter?.lcdApi()?.let { api ->
                    val fontSize = if (text.length > 8) 16 else 32
                    api.showText(text, fontSize, true)
                }
            } catch (e: Exception) {
                // LCD errors are printed and swallowed inside the coroutine, so they never reach
                // the caller or cancel the scope.
                e.printStackTrace()
            }
        }
    }

    private fun getQRStyle(style: QRStyle): QrStyle {
        // Error correction level H is fixed; the dot size, dimensions, offsets, alignment and
        // rotation come from the QRStyle, with the same fallbacks as the barcode.
        val barcodeStyle = QrStyle.getStyle()
        barcodeStyle.setDot(style.dotSize)
        barcodeStyle.setErrorLevel(ErrorLevel.H)
        barcodeStyle.setWidth(style.width)
        barcodeStyle.setHeight(style.height)
        barcodeStyle.setPosX(style.xOffset)
        barcodeStyle.setPosY(style.yOffset)

        barcodeStyle.setAlign(
            when (style.align) {
                Align.LEFT -> com.sunmi.printerx.enums.Align.LEFT
                Align.RIGHT -> com.sunmi.printerx.enums.Align.RIGHT
                else -> com.sunmi.printerx.enums.Align.CENTER
            }
        )
        barcodeStyle.setRotate(
            when (style.rotate) {
                Rotate.ROTATE_90 -> com.sunmi.printerx.enums.Rotate.ROTATE_90
                Rotate.ROTATE_180 -> com.sunmi.printerx.enums.Rotate.ROTATE_180
                Rotate.ROTATE_270 -> com.sunmi.printerx.enums.Rotate.ROTATE_270
                Rotate.ROTATE_0 -> com.sunmi.printerx.enums.Rotate.ROTATE_0
                else -> com.sunmi.printerx.enums.Rotate.ROTATE_0
            }
        )
        return barcodeStyle
    }

    private fun getTextStyle(style: FontStyle): TextStyle {
        // Copies the FontStyle's size, ratios, spacing and the six on/off flags; alignment is not
        // part of this style, which is why printLine sets it through initLine.
        val textStyle = TextStyle.getStyle()
        textStyle.setTextSize(style.textSize)

        textStyle.setTextWidthRatio(style.wRatio)

        textStyle.setTextHeightRatio(style.hRatio)

        textStyle.setTextSpace(style.textSpace)

        textStyle.enableBold(style.bold)

        textStyle.enableUnderline(style.underLine)

        textStyle.enableStrikethrough(style.strikeThrough)

        textStyle.enableItalics(style.italics)

        textStyle.enableInvert(style.invert)

        textStyle.enableAntiColor(style.antiColor)

        return textStyle
    }
}
