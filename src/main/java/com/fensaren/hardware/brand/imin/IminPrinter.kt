/*
 * Drives an iMin receipt printer through the vendor IminPrintUtils SDK behind the IPrinter
 * interface. initPrinter must run first: it lists the link types the device model supports, picks
 * one from the requested connectType, creates and initializes the SDK instance and reports status
 * through a callback. Most calls then go through the nullable printerUtil, so they do nothing
 * until an init gets that far. printStart and printDone bracket a job in the SDK's buffer, and
 * print calls in between set alignment or page format on the shared instance before sending
 * content. Dashed dividers are drawn into a small bitmap and packed into one-bit-per-pixel bytes
 * sent raw to the printer.
 */
package com.fensaren.hardware.brand.imin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.os.Build
import android.text.Layout

import androidx.annotation.RequiresApi

import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.DeviceUtils
import com.imin.library.IminSDKManager
import com.imin.library.SystemPropManager
import com.imin.printerlib.IminPrintUtils
import com.imin.printerlib.util.BmpUtils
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

/**
 * connectType is only a preference; initPrintType falls back to the first link type the model
 * supports when the requested one is missing.
 */
class IminPrinter(override var logEnable: Boolean = false, override var connectType:PrintConnectType= PrintConnectType.USB): IPrinter {

    /**
     * Page format last set by initLine; barcode, bitmap and QR printing reuse it when they re-run
     * initLine with a new alignment.
     */
    private var format : Int = 0
    /**
     * Stays null when the model's first listed type has no mapping, which makes initPrinter report
     * -1.
     */
    private var printType: IminPrintUtils.PrintConnectType ?= null
    private var printerUtil: IminPrintUtils?= null
    /**
     * Changed only by queryPrinterStatus and disConnect; isConnected reads it through
     * connectedStatus.
     */
    private var connectStatus: ConnectStatus= ConnectStatus.DEFAULT
    /**
     * Link type names supported by this device model, rebuilt on every initPrinter; an empty list
     * means printing is unsupported.
     */
    private val connectTypeList: MutableList<String> = ArrayList()

    override fun brand(): Brand= Brand.IMIN

    override fun cutPaper() {
        printerUtil?.fullCut()
    }

    /**
     * The unique device id is appended to the SDK's model string.
     */
    override fun deviceSn(): String= printerUtil?.model+DeviceUtils.getUniqueDeviceId()

    override fun disConnect() {
        printerUtil?.release()
        // Marking the status CLOSED makes isConnected return false afterwards.
        connectStatus = ConnectStatus.CLOSED
    }

    override val connectedStatus: ConnectStatus get() = connectStatus

    override fun initLine(style: LineStyle) {
        // LEFT maps to normal and CENTER to centered; any other value falls to ALIGN_OPPOSITE.
        printerUtil?.textAlignment= when(style.align){
            Align.LEFT -> Layout.Alignment.ALIGN_NORMAL
            Align.CENTER -> Layout.Alignment.ALIGN_CENTER
            else -> Layout.Alignment.ALIGN_OPPOSITE
        }
        format= style.format
        printerUtil?.setPageFormat(style.format)
    }

    /**
     * Steps run in a fixed order: the supported-type list must exist before isSupportPrint and
     * initPrintType read it, and the SDK instance is reset and initialized with the chosen type
     * before its status is queried. The callback gets -1 for an unsupported model or unresolved
     * type, otherwise whatever queryPrinterStatus reports.
     */
    override fun initPrinter(connectStatus: (Int) -> Unit) {
        initConnectTypeList()

        //禁止打印
        if (!isSupportPrint()) {
            connectStatus(-1)
            return
        }
        initPrintType()
        if (printType == null){
            connectStatus(-1)
            return
        }
        printerUtil = IminPrintUtils.getInstance(Utils.getApp())
        printerUtil?.resetDevice()
        printerUtil?.initPrinter(printType)
        queryPrinterStatus(connectStatus)
    }

    override fun isCashOpened(): Boolean {
        return false
    }

    override fun isConnected(): Boolean {
        return connectedStatus==ConnectStatus.CONNECTED
    }

    override fun isSupportPrint(): Boolean {
        return connectTypeList.isNotEmpty()
    }

    override fun log() {
        if (logEnable){

        }

    }

    override fun openCash(onResult: ((Int, String) -> Unit)?) {
        // No result is read from the SDK call, so the callback always gets 0 and "success".
        IminSDKManager.opencashBox()
        onResult?.invoke(0, "success")
    }

    override fun printBarCode(str: String, style: BarCodeStyle) {
        // Text alignment is always switched to centered while the stored page format is kept; the
        // barcode's own position comes from the align argument below.
        initLine(LineStyle(format = format, align = Align.CENTER))

        // Out-of-range values fall back to defaults: width 8 becomes 3, height 0 becomes 100.
        printerUtil?.setBarCodeWidth(if (style.width in 2..6) style.width else 3)
        printerUtil?.setBarCodeHeight(if (style.height in 1..255) style.height else 100)
        printerUtil?.setBarCodeContentPrintPos(2)
        printerUtil?.setLeftMargin(style.xOffset)
        // Position codes passed to the SDK print calls here: 0 left, 1 center, 2 for anything
        // else.
        val align= when(style.align){
            Align.LEFT -> 0
            Align.CENTER -> 1
            else -> 2
        }
        printerUtil?.printBarCode(73, "{B$str", align)

    }

    override fun printBitmap(bitmap: Bitmap, style: QRStyle) {
        // Alignment is applied twice, once as text alignment via initLine and once as the position
        // code for the bitmap.
        initLine(LineStyle(format = format, align = style.align))

        val align= when(style.align){
            Align.LEFT -> 0
            Align.CENTER -> 1
            else -> 2
        }

        printerUtil?.printSingleBitmap(bitmap, align)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun printColTexts(strs: Array<String>, rowWeight: IntArray, style: Array<FontStyle>){
        val columnsWidthWeight: IntArray
        val linePosition: IntArray
        val textSize : IntArray
        // Layout depends only on the number of strings: exactly two gives a 6:4 split, any other
        // count gets the three-column 5:2:3 layout, and every column uses size 26.
        if (strs.size == 2) {
            // 左右格式 6:4
            columnsWidthWeight = intArrayOf(6, 4)
            // The first column gets 0 and the last 2; in the three-column case the middle column
            // also gets 0.
            linePosition = intArrayOf(0, 2)
            textSize = intArrayOf(26, 26)
        } else {
            // 三列格式：左 中 右 -- 5:2:3
            columnsWidthWeight = intArrayOf(5, 2, 3)
            linePosition = intArrayOf(0, 0, 2)
            textSize = intArrayOf(26, 26, 26)
        }
        val array = ArrayList<String>(strs.size)
        // Each cell is trimmed, so leading or trailing spaces used for padding are dropped.
        for (s in strs){
            array.add(s.trim())
        }

        printerUtil?.printColumnsText(array.toTypedArray(), columnsWidthWeight, linePosition, textSize)

    }

    /**
     * Prints the same dashed line from getLineByte whatever the divider, with a feed of 10 before
     * and after.
     */
    override fun printDivider(divider: Divider, size: Int) {
        //打印1拍纸间距
        printerUtil?.printAndFeedPaper(10)
        //发送行数据，绘制虚线
        printerUtil?.sendRAWData(getLineByte())
        //打印1拍纸间距
        printerUtil?.printAndFeedPaper(10)
    }

    override fun printDone() {
        //结束事务
        printerUtil?.commitPrinterBuffer { }
        // Runs after the buffered content is committed, so the feed follows the job's last line.
        printerUtil?.printAndFeedPaper(20)
    }

    override fun printLine(str: String, style: FontStyle) {
        printerUtil?.textAlignment= when(style.align){
            Align.LEFT -> Layout.Alignment.ALIGN_NORMAL
            Align.CENTER -> Layout.Alignment.ALIGN_CENTER
            else -> Layout.Alignment.ALIGN_OPPOSITE
        }
        // Any text containing five hyphens in a row is replaced by the dashed divider and its own
        // characters are not printed; setTextStyle runs only for real text.
        if (str.contains("-----")) {
            printDivider()
        } else {
            setTextStyle(style)
            printerUtil?.printText("$str\n")
        }

    }

    override fun printQR(str: String, style: QRStyle) {
        initLine(LineStyle(format = format, align = style.align))

        // Sizes outside 1..16 fall back to 2, so a width of 20 prints at size 2.
        printerUtil?.setQrCodeSize(if (style.width in 1..16) style.width else 2)
        printerUtil?.setQrCodeErrorCorrectionLev(51)
        printerUtil?.setLeftMargin(style.xOffset)
        val align= when(style.align){
            Align.LEFT -> 0
            Align.CENTER -> 1
            else -> 2
        }
        printerUtil?.printQrCode(str, align)
    }

    /**
     * Must precede a job's print calls; printDone commits what this buffers.
     */
    override fun printStart() {
        //开始事务
        printerUtil?.enterPrinterBuffer(true)
    }

    /**
     * Reads all pixels row by row into one array of width*height ARGB ints and packs them with the
     * overload below.
     */
    private fun PrintDiskImagefile(bitmap: Bitmap): ByteArray {
        var iWidth = bitmap.width
        var iHeight = bitmap.height
        val imgsrc = IntArray(iWidth * iHeight)
        bitmap.getPixels(imgsrc, 0, iWidth, 0, 0, iWidth, iHeight)
        return PrintDiskImagefile(imgsrc, iWidth, iHeight)
    }

    /**
     * Packs pixels one bit each, most significant bit first, setting a bit where BmpUtils reports
     * 1. Output starts with an 8-byte header: a four-byte command prefix, then bytes per row and
     * row count, each low byte first. For the 640x4 divider bitmap, buff is 80 and b is 0, giving
     * 80*4+8 = 328 bytes.
     */
    private fun PrintDiskImagefile(imgsrc: IntArray, iWidth: Int, iHeight: Int): ByteArray {
        var k = 0
        // 每行占用的字节数
        var buff: Int = iWidth / 8
        val b = iWidth % 8
        if (b > 0) {
            buff += 1
        }
        // 存放转换后数据的数组
        var disbuf = ByteArray(buff * iHeight + 8)
        disbuf[k++] = 0x1D // 命令开头
        disbuf[k++] = 0x76
        disbuf[k++] = 0x30
        disbuf[k++] = 0
        disbuf[k++] = buff.toByte() // bitmap的单行占多少个字节
        disbuf[k++] = buff.shr(8).toByte()
        disbuf[k++] = iHeight.toByte() // bitmap的多少行
        disbuf[k++] = iHeight.shr(8).toByte()
        // 像素下标，跨行连续递增
        var vs = 0
        var key: Int
        for (i in 0 until iHeight) {
            // Every byte of a row except the last takes 8 pixels; the last is handled separately
            // because it may be partial.
            for (j in 0 until buff - 1) {
                key = 0
                // 像素值为1时，key的对应位置1
                if (BmpUtils.getPixelBlackWhiteValue(imgsrc[vs++]) == 1) {
                    key += 0x080
                }
                if (BmpUtils.getPixelBlackWhiteValue(imgsrc[vs++]) == 1) {
                    key += 0x040
                }
                if (BmpUtils.getPixelBlackWhiteValue(imgsrc[vs++]) == 1) {
                    key += 0x020
                }
                if (BmpUtils.getPixelBlackWhiteValue(imgsrc[vs++]) == 1) {
                    key += 0x010
                }
                if (BmpUtils.getPixelBlackWhiteValue(imgsrc[vs++]) == 1) {
                    key += 0x08
                }
                if (BmpUtils.getPixelBlackWhiteValue(imgsrc[vs++]) == 1) {
                    key += 0x04
                }
                if (BmpUtils.getPixelBlackWhiteValue(imgsrc[vs++]) == 1) {
                    key += 0x02
                }
                if (BmpUtils.getPixelBlackWhiteValue(imgsrc[vs++]) == 1) {
                    key += 0x01
                }
                disbuf[k++] = key.toByte()
            }
            // 每行最后一个字节
            key = 0
            // When the width divides by 8, j counts from 8 down to 1 and fills the whole byte, MSB
            // first.
            if (b == 0) {
                var j = 8
                while (j > b) {
                    if (BmpUtils.getPixelBlackWhiteValue(imgsrc[vs++]) == 1) {
                        key += (1 shl (j - 1))
                    }
                    j--
                }
            } else {
                // A partial last byte fills its top b bits and leaves the rest 0; for width 100, b
                // is 4, so the leftover pixels go to bits 7..4.
                for (j in 0 until b) {
                    if (BmpUtils.getPixelBlackWhiteValue(imgsrc[vs++]) == 1) {
                        key += 1 shl (7 - j)
                    }
                }
            }
            disbuf[k++] = key.toByte()
        }
        return disbuf
    }

    /**
     * Models are matched first against the SDK's model property; only when none matches is
     * Build.MODEL checked. Any other model leaves the list empty.
     */
    private fun initConnectTypeList(){
        connectTypeList.clear()
        when(SystemPropManager.getModel()){
            "M2-202", "M2-203", "M2-Pro"-> {
                // These models list SPI first, so a USB request falls back to SPI.
                connectTypeList.add("SPI")
                connectTypeList.add("Bluetooth")
            }

            "S1-701", "S1-702"-> {
                connectTypeList.add("USB")
                connectTypeList.add("Bluetooth")
            }

            "M2-Max", "TF1-11", "Swift 1",
            "D1", "D1p-601", "D1p-602", "D1p-603", "D1p-604", "D1w-701", "D1w-702", "D1w-703", "D1w-704", "D1-Pro",
            "D3-510",
            "D4-501", "D4-502", "D4-503", "D4-504", "D4-505",
            "I22T01"-> {
                connectTypeList.add("USB")
                connectTypeList.add("Bluetooth")
            }
        }

        if (connectTypeList.isEmpty()){
            when(Build.MODEL){
                "V3", "W27_Pro", "I23D01"-> {
                    connectTypeList.add("USB")
                    connectTypeList.add("Bluetooth")
                }
            }
        }
    }

    private fun initPrintType(){
        // Uses the requested type when listed, otherwise the model's first listed type; USB on an
        // M2-Pro becomes SPI. The list is non-empty here because initPrinter checks isSupportPrint
        // first.
        printType = when (connectType) {
            PrintConnectType.USB -> {
                if (connectTypeList.contains("USB")) IminPrintUtils.PrintConnectType.USB else castToPrinterType(connectTypeList[0])
            }

            PrintConnectType.BLUETOOTH -> {
                if (connectTypeList.contains("Bluetooth")) IminPrintUtils.PrintConnectType.BLUETOOTH else castToPrinterType(connectTypeList[0])
            }

            PrintConnectType.SPI -> {
                if (connectTypeList.contains("SPI")) IminPrintUtils.PrintConnectType.SPI else castToPrinterType(connectTypeList[0])
            }
        }

    }

    private fun queryPrinterStatus(conn: (Int) -> Unit){
        // SPI status arrives in an async callback, so conn is invoked from there; other types
        // return status synchronously and conn runs right away.
        if (printType == IminPrintUtils.PrintConnectType.SPI) {
            printerUtil?.getPrinterStatus(printType) { code ->
                connectStatus = transConnectStatus(code)
                // Reports 0 only when the mapped status is CONNECTED, otherwise -1.
                conn(if (isConnected()) 0 else -1)
            }
        } else {
            printerUtil?.let { connectStatus = transConnectStatus(it.getPrinterStatus(printType)) }
            conn(if (isConnected()) 0 else -1)
        }
    }

    private fun setTextStyle(style: FontStyle) {
        printerUtil?.textSize = style.textSize
        printerUtil?.textLineSpacing = style.textSpace
        printerUtil?.setTextStyle(if (style.bold && style.italics) {
            Typeface.BOLD_ITALIC
        } else if (style.bold) {
            Typeface.BOLD
        } else if (style.italics) {
            Typeface.ITALIC
        } else {
            Typeface.NORMAL
        })
        // Underline and strike-through are set on the SDK's shared text paint and stay until the
        // next setTextStyle call.
        printerUtil?.textPaint?.isUnderlineText = style.underLine
        printerUtil?.textPaint?.isStrikeThruText = style.strikeThrough
    }

    /**
     * Unknown names map to null, which leaves printType null.
     */
    private fun castToPrinterType(str: String): IminPrintUtils.PrintConnectType?{
        return when(str){
            "USB" -> IminPrintUtils.PrintConnectType.USB
            "Bluetooth" -> IminPrintUtils.PrintConnectType.BLUETOOTH
            "SPI" -> IminPrintUtils.PrintConnectType.SPI
            else -> null
        }
    }

    private fun transConnectStatus(status: Int): ConnectStatus{
        // SDK code 0 means connected, 1 and -1 closed, anything else failed.
        return when(status){
            0 -> ConnectStatus.CONNECTED
            1, -1 -> ConnectStatus.CLOSED
            else -> ConnectStatus.FAILED
        }
    }

    private fun getLineByte(): ByteArray{
        // A 640-by-4 bitmap with a path at y=2 and a 10-on 5-off dash pattern yields a dashed line
        // across the full width.
        val bmp = Bitmap.createBitmap(640, 4, Bitmap.Config.ARGB_4444)
        val canvas = Canvas(bmp)
        val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint.color = Color.BLACK
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = 1f
        mPaint.setPathEffect(DashPathEffect(floatArrayOf(10f, 5f), 0f))
        val mPath = Path()
        mPath.reset()
        mPath.moveTo(0f, 2f)
        mPath.lineTo(640f, 2f)
        canvas.drawPath(mPath, mPaint)
        return PrintDiskImagefile(bmp)
    }
}
