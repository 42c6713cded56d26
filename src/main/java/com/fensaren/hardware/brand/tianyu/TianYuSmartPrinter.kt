/*
 * Drives a TianYu POS printer through the vendor ITYSmartPosApi, which initPrinter creates and
 * stores in smartPosApi. Text, barcodes, bitmaps and dividers are only queued with append calls,
 * and printDone adds blank padding and then starts printing the queue. The printer counts as
 * connected when either the device status reads 0 or initialization succeeded; disConnect releases
 * the printer and clears that flag. The cash drawer is opened by reflection on a system service.
 */
package com.fensaren.hardware.brand.tianyu

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle

import com.blankj.utilcode.util.Utils
import com.fensaren.hardware.IInterface.IPrinter
import com.fensaren.hardware.brand.Brand
import com.fensaren.hardware.common.BarCodeStyle
import com.fensaren.hardware.common.FontStyle
import com.fensaren.hardware.common.LineStyle
import com.fensaren.hardware.common.QRStyle
import com.fensaren.hardware.common.enums.Align
import com.fensaren.hardware.common.enums.ConnectStatus
import com.fensaren.hardware.common.enums.Divider
import com.fensaren.hardware.common.enums.PrintConnectType
import com.cylalix.smartpos.tysmartposapi.ITYSmartPosApi
import com.cylalix.smartpos.tysmartposapi.modules.printer.PrintElement

import java.util.Locale

class TianYuSmartPrinter(
    override var logEnable: Boolean = false,
    override var connectType: PrintConnectType = PrintConnectType.USB
) :
    IPrinter {
    /**
     * Null until initPrinter runs; every printer call is skipped while it is null.
     */
    private var smartPosApi: ITYSmartPosApi? = null
    /**
     * Set by the init callback and cleared by disConnect; isConnected reads it.
     */
    private var isPrinterInit: Boolean = false

    override fun brand(): Brand {
        return Brand.TIANYU_SMART
    }

    override fun isSupportPrint(): Boolean {
        // Compares the device maker, lowercased in the default locale, with a fixed name.
        return Build.MANUFACTURER.lowercase(Locale.getDefault()) == "tianyu";
    }

    override fun initPrinter(connectStatus: (Int) -> Unit) {
        smartPosApi = ITYSmartPosApi.get(Utils.getApp())
        // The callback reports success as status 0 and failure as -1. If the call itself returns
        // false, -1 is reported as well, and when smartPosApi is null no status is reported at
        // all.
        smartPosApi?.initPrinter { boolean ->
            if (boolean) {
                var status = 0
                connectStatus(status)
            } else {
                var status = -1
                connectStatus(status)
            }
            isPrinterInit = boolean
        }?.let {
            if (!it) {
                var status = -1
                connectStatus(status)
            }
        }
    }

    override fun disConnect() {
        smartPosApi?.releasePrinter()
        isPrinterInit = false
    }

    override fun isCashOpened(): Boolean {
        return false
    }

    // Opens the cash drawer through the vendor's "customer" system service via reflection
    @SuppressLint("WrongConstant")
    override fun openCash(onResult: ((Int, String) -> Unit)?) {
        // getSystemService returns null when no service has this name, which gives the -1 result;
        // a service without openCashDrawer makes getDeclaredMethod throw NoSuchMethodException to
        // the caller.
        val service = Utils.getApp().getSystemService("customer");
        if(service != null) {
            val method = service.javaClass.getDeclaredMethod("openCashDrawer");
            method.invoke(service);
            onResult?.invoke(0, "success")
        } else {
            onResult?.invoke(-1, "customer service unavailable")
        }
    }

    override fun printStart() {
    }

    override fun printDone() {
        // The three blank lines are queued before startPrintElement, so they print at the end of
        // the same job.
        printLine("  ")
        printLine("  ")
        printLine("  ")
        smartPosApi?.startPrintElement()
    }

    override fun cutPaper() {
    }

    override fun log() {
    }

    override fun deviceSn(): String {
        // Returns an empty string when the API was never created.
        return smartPosApi?.deviceSN ?: ""
    }

    override fun isSupportLcd(): Boolean {
        return super.isSupportLcd()
    }

    override fun showLcdText(str: String, textSize: Long) {
        super.showLcdText(str, textSize)

    }

    override fun isConnected(): Boolean {
        // True once init has succeeded, even if the live status is not 0.
        return connectedStatus == ConnectStatus.CONNECTED || isPrinterInit;
    }

    override fun initLine(style: LineStyle) {
        val bundle = Bundle()
        // Maps LEFT to 1, CENTER to 2 and any other value to 3; printLine uses the same mapping
        // for its element.
        bundle.putInt("align", when (style.align) {
            Align.LEFT -> 1
            Align.CENTER -> 2
            else -> 3
        })
        bundle.putInt("size", 5)
        bundle.putInt("cnFont", 2)
        bundle.putInt("enFont", 1)
        smartPosApi?.setPrinterParameters(bundle)
        smartPosApi?.setLineSpace(style.lineSpace)
    }

    override fun printLine(str: String, style: FontStyle) {
        // Resets the printer parameters with initLine's default style before each queued line,
        // then echoes the text to standard output.
        initLine()
        println(str)
        val printElement = run {
            val printElement = PrintElement()
            printElement.setAlign(when (style.align) {
                Align.LEFT -> 1
                Align.CENTER -> 2
                else -> 3
            })
            printElement.setBold(style.bold)
            printElement.setItalic(style.italics)
            printElement.setStrikeout(style.strikeThrough)
            printElement.setUnderline(style.underLine)
            printElement.setTextSize(style.textSize)
            printElement
        }
        printElement.text = (str)
        // Only queued here; nothing prints until printDone calls startPrintElement.
        smartPosApi?.appendPrintElement(printElement)
    }

    override fun printQR(str: String, style: QRStyle) {
        smartPosApi?.appendBarcode(11, str)
    }

    override fun printBarCode(str: String, style: BarCodeStyle) {
        smartPosApi?.appendBarcode(1, str)
    }

    override fun printBitmap(bitmap: Bitmap, style: QRStyle) {
        smartPosApi?.appendBitmap(bitmap)
    }

    override fun printDivider(divider: Divider, size: Int) {
        when (divider) {
            // EMPTY and any divider other than DOTTED feed size units of paper; DOTTED queues a
            // fixed dashed line and does not use size.
            Divider.EMPTY -> smartPosApi?.feedPaper(size)
            Divider.DOTTED ->
                smartPosApi?.appendPrintElement(PrintElement("------------------------------------------------",2))
            else -> smartPosApi?.feedPaper(size)
        }
    }

    override fun printColTexts(strs: Array<String>, rowWeight: IntArray, style: Array<FontStyle>) {
    }

    override val connectedStatus: ConnectStatus
        get() {
            // A null API gives a null status, which is not 0, so the result is FAILED.
            return if (smartPosApi?.printerStatus == 0) {
                ConnectStatus.CONNECTED
            } else {
                ConnectStatus.FAILED
            }
        }

    override fun isSupportScan(): Boolean {
        return super.isSupportScan()
    }

    override fun startScan(activity: Activity, permission: String?): Boolean {
        return super.startScan(activity, permission)
    }

    override fun handleScanResult(intent: Intent): Map<String, Any> {
        return super.handleScanResult(intent)
    }
}
