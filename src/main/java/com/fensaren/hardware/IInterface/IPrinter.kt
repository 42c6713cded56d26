/*
 * Declares the contract that every brand printer backend implements, so callers can drive
 * printing, the cash drawer, an LCD and a scanner without knowing the brand. The factory calls
 * initPrinter before handing a printer out and treats a callback code of 0 as connected. The LCD
 * and scan members have default bodies that report no support and do nothing. A backend overrides
 * them only when its hardware has those features.
 */
package com.fensaren.hardware.IInterface

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import com.fensaren.hardware.brand.Brand
import com.fensaren.hardware.common.BarCodeStyle
import com.fensaren.hardware.common.FontStyle
import com.fensaren.hardware.common.LineStyle
import com.fensaren.hardware.common.QRStyle
import com.fensaren.hardware.common.enums.ConnectStatus
import com.fensaren.hardware.common.enums.Divider
import com.fensaren.hardware.common.enums.PrintConnectType
import com.sunmi.printerx.SdkException
import java.lang.reflect.InvocationTargetException

interface IPrinter {

    var logEnable: Boolean
    var connectType: PrintConnectType

    @get:Throws(SdkException::class)
    val connectedStatus: ConnectStatus

    @Throws(SdkException::class)
    fun deviceSn(): String

    fun brand(): Brand

    /**
     * Initialize printer
     */
    fun initPrinter(connectStatus: (Int) -> Unit)

    fun isSupportPrint(): Boolean

    fun isSupportLcd(): Boolean {
        return false
    }

    fun showLcdText(text: String, delayMillis: Long = 0L) {}

    fun isSupportScan(): Boolean {
        return false
    }

    fun startScan(activity: Activity, scanType: String? = null): Boolean {
        return false
    }

    /**
     * The default returns an empty map, matching the default startScan, which never starts a scan.
     */
    fun handleScanResult(result: Intent): Map<String, Any> {
        return emptyMap()
    }

    fun printStart()

    fun isConnected(): Boolean

    fun printLine(
        str: String,
        style: FontStyle = FontStyle(),
    )

    /**
     * strs, rowWeight and style are parallel arrays with one entry per column; nothing in the
     * contract checks that their lengths match.
     */
    fun printColTexts(
        strs: Array<String>,
        rowWeight: IntArray,
        style: Array<FontStyle>,
    )

    fun printBarCode(
        str: String,
        style: BarCodeStyle = BarCodeStyle(),
    )

    fun printQR(
        str: String,
        style: QRStyle,
    )

    fun initLine(style: LineStyle = LineStyle())

    fun printDivider(
        divider: Divider = Divider.EMPTY,
        size: Int = 1,
    )

    fun printBitmap(bitmap: Bitmap, style: QRStyle = QRStyle())

    /**
     * open cash, to check cash status call isCashOpened
     */
    @Throws(
        SdkException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class,
    )
    fun openCash(onResult: ((Int, String) -> Unit)? = null)

    /**
     * check cash is opened
     */
    @Throws(SdkException::class)
    fun isCashOpened(): Boolean

    fun printDone()

    fun cutPaper()

    fun disConnect()

    fun log()
}
