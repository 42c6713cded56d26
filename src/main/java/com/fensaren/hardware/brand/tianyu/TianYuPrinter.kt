/*
 * Builds a receipt as Android views inside one PrinterLayout and sends it to the Printer singleton
 * as a single job. printStart creates the layout only if none is open, so every print call until
 * printDone adds to the same receipt. Each call adds one of three things: a TextView, a horizontal
 * row of TextViews, or a bitmap or text line through the layout's own add methods. printDone sends
 * the layout and then drops it. Connection, serial number, paper cutting and connection checks all
 * go straight to Printer.getInstance(), and initPrinter must run first to register the status
 * callback.
 */
package com.fensaren.hardware.brand.tianyu

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.fensaren.hardware.IInterface.IPrinter
import com.fensaren.hardware.IInterface.TianYuConnectListener
import com.fensaren.hardware.brand.Brand
import com.fensaren.hardware.common.BarCodeStyle
import com.fensaren.hardware.common.FontStyle
import com.fensaren.hardware.common.LineStyle
import com.fensaren.hardware.common.QRStyle
import com.fensaren.hardware.common.enums.Align
import com.fensaren.hardware.common.enums.ConnectStatus
import com.fensaren.hardware.common.enums.Divider
import com.fensaren.hardware.common.enums.PrintConnectType
import com.pos.printerlib.printview.BitmapPrintLine
import com.pos.printerlib.printview.PrinterLayout
import com.pos.printerlib.printview.TextPrintLine
import com.pos.printerlib.utils.QRCodeUtil
import java.lang.reflect.Method

class TianYuPrinter(
    override var logEnable: Boolean = false,
    override var connectType: PrintConnectType = PrintConnectType.USB,
) : IPrinter {

    /**
     * The receipt being built. It is null between jobs, is created by printStart, and is cleared
     * by printDone.
     */
    private var printLayout: PrinterLayout? = null

    /**
     * This getter is a constant and ignores the real link state, while isConnected() asks the
     * Printer singleton.
     */
    override val connectedStatus: ConnectStatus
        get() = ConnectStatus.CONNECTED

    override fun log() {

    }

    override fun brand(): Brand {
        return Brand.TIANYU
    }


    override fun handleScanResult(intent: Intent): Map<String, Any> {

        return super.handleScanResult(intent)
    }

    /**
     * The listener is registered before init so that a status reported during init has somewhere
     * to go. Status -1 also shows a toast, but it is still passed on to connectStatus.
     */
    override fun initPrinter(connectStatus: (status: Int) -> Unit) {
        Printer.getInstance().connectListener(object : TianYuConnectListener {
            override fun onConnect(status: Int) {
                if (status == -1) {
                    ToastUtils.showShort("The system does not grant permission for this App to connect to hardware")
                }
                connectStatus(status)
            }

        })
        Printer.getInstance().init(Utils.getApp())
    }

    override fun deviceSn(): String {
        // A null serial is returned as an empty string.
        return Printer.getInstance().serial ?: ""
    }

    override fun disConnect() {

    }

    override fun isCashOpened(): Boolean {
        return false
    }

    /**
     * Calls openCashDrawer by reflection on the "customer" system service. If that service is
     * absent nothing happens, and onResult gets -1.
     */
    @SuppressLint("WrongConstant")
    override fun openCash(onResult: ((code: Int, message: String) -> Unit)?) {
        // The service is looked up by name and its method is reached by reflection. Success is
        // reported once invoke returns. If the lookup or the call throws, the exception propagates
        // and onResult is not invoked.
        val serviceName = "customer"
        val context: Context = Utils.getApp()
        val mService = context.getSystemService(serviceName)
        if (mService != null) {
            val method: Method =
                mService.javaClass.getDeclaredMethod("openCashDrawer")
            method.invoke(mService)
            onResult?.invoke(0, "success")
        } else {
            onResult?.invoke(-1, "customer service unavailable")
        }
    }

    /**
     * Calling this again reuses the open layout, so a later call adds to the current receipt
     * instead of starting a new one.
     */
    override fun printStart() {
        if (printLayout == null) {
            printLayout = PrinterLayout(Utils.getApp())
        }
    }

    /**
     * getTextPrintLine reads the lineSpace stored here for every text line added afterwards, so a
     * new style only affects lines added after this call.
     */
    override fun initLine(style: LineStyle) {
        printStart()
        printLayout?.apply {
            lineSpace = style.height
        } ?: return
    }


    override fun printLine(str: String, style: FontStyle) {
        // A string that contains this dash run is replaced entirely by a dotted divider, and its
        // own text is never printed.
        if (str.contains("--------------------------------")) {
            printDivider(divider = Divider.DOTTED, moveCount = 1)
            return
        }

        initLine()



        printLayout?.also {
            val textPrintLine = fontStyleToPrintLine(style)
            textPrintLine.content = str

            val context = Utils.getApp()

            // The !! holds because this block only runs when printLayout is non-null.
            val textBox: TextView = getTextPrintLine(context, textPrintLine, printLayout!!)


            printLayout?.addView(textBox)
        }
    }

    override fun printColTexts(
        strs: Array<String>,
        rowWeight: IntArray,
        style: Array<FontStyle>,
    ) {
        initLine()

        printLayout?.also {
            val ctx = Utils.getApp()

            val layout = LinearLayout(ctx)
            layout.orientation = LinearLayout.HORIZONTAL

            // strs, rowWeight and style are read by the same index, so rowWeight and style need at
            // least as many entries as strs.
            for ((index, text) in strs.withIndex()) {
                val textPrintLine = fontStyleToPrintLine(style[index])
                textPrintLine.content = text

                val textBox: TextView = getTextPrintLine(ctx, textPrintLine, it)


                // A width of 1 together with a weight makes the columns share the row width in
                // proportion to rowWeight. For example, weights 2 and 1 give the columns two
                // thirds and one third of the row.
                val param: LinearLayout.LayoutParams =
                    LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT)
                param.weight = rowWeight[index].toFloat()
                layout.addView(textBox, param)
            }

            val param: LinearLayout.LayoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )

            printLayout?.addView(layout, param)
        }

    }

    override fun printQR(str: String, style: QRStyle) {
        initLine()
        printLayout?.also {
            // The QR code is always 384 px with error correction level M. The style only sets its
            // alignment, inside printBitmap.
            val bitmap = QRCodeUtil.createQRCode(
                str, BarcodeFormat.QR_CODE,
                ErrorCorrectionLevel.M, 384
            )
            printBitmap(bitmap!!, style)
        }
    }

    override fun printBarCode(str: String, style: BarCodeStyle) {
        initLine()
        printLayout?.also {
            // A zero or negative height or width falls back to 162 × 384 px. The code is encoded
            // as CODE_128.
            val height = if (style.height > 0) style.height else 162
            val width = if (style.width > 0) style.width else 384
            val bitmap = QRCodeUtil.getBarcodeBmp(
                str, BarcodeFormat.CODE_128,
                ErrorCorrectionLevel.M, width, height
            )


            val line = BitmapPrintLine(bitmap)
            // Any Align value other than LEFT or CENTER is printed right-aligned.
            line.position = when (style.align) {
                Align.LEFT -> 0
                Align.CENTER -> 1
                Align.RIGHT -> 2
                else -> 2
            }

            printLayout?.addBitmap(line)
        }
    }


    override fun printDivider(divider: Divider, moveCount: Int) {
        initLine()

        printLayout?.also {
            // Dividers are centred (position 1). EMPTY prints a single space, which gives a blank
            // line, and any other Divider value prints empty content.
            val textPrintLine = TextPrintLine()
            textPrintLine.position = 1
            val linePrinter = when (divider) {
                Divider.EMPTY -> " "
                Divider.DOTTED -> "----------------------------------------------------------------"
                else -> ""
            }

            textPrintLine.content = linePrinter
            it.addText(textPrintLine)
        }
    }


    override fun printBitmap(bitmap: Bitmap, style: QRStyle) {
        // This calls printStart directly, so the current lineSpace is left unchanged.
        printStart()
        printLayout?.also {
            val bitmapPrintLine = BitmapPrintLine(bitmap)
            bitmapPrintLine.position = when (style.align) {
                Align.LEFT -> 0
                Align.CENTER -> 1
                Align.RIGHT -> 2
                else -> 2
            }
            printLayout?.addBitmap(bitmapPrintLine)
        }
    }

    override fun printDone() {
        // The layout is sent with an empty completion callback and then cleared, so the next print
        // call makes a new layout through printStart. Without clearing it, the next receipt would
        // be added to the one already printed.
        printLayout?.also {
            Printer.getInstance().print(printLayout!!) {}
            printLayout = null
        }
    }

    override fun cutPaper() {
        Printer.getInstance().cutPaper()
    }

    override fun isSupportPrint(): Boolean {
        return Printer.getInstance().isConnected
    }

    override fun isSupportLcd(): Boolean {
        return super.isSupportLcd()
    }

    override fun isConnected(): Boolean {
        return Printer.getInstance().isConnected
    }

    override fun isSupportScan(): Boolean {
        return super.isSupportScan()
    }

    override fun showLcdText(content: String, duration: Long) {
        super.showLcdText(content, duration)
    }

    override fun startScan(activity: Activity, content: String?): Boolean {
        return super.startScan(activity, content)
    }


    private fun fontStyleToPrintLine(
        fontStyle: FontStyle
    ): TextPrintLine {

        val textPrintLine = TextPrintLine()
        textPrintLine.isBold = fontStyle.bold
        textPrintLine.isInvert = fontStyle.invert
        textPrintLine.isItalic = fontStyle.italics
        textPrintLine.size = fontStyle.textSize

        textPrintLine.position = when (fontStyle.align) {
            Align.LEFT -> 0
            Align.CENTER -> 1
            Align.RIGHT -> 2
            else -> 2
        }
        return textPrintLine
    }

    /**
     * Turns a TextPrintLine into a TextView sized in raw pixels. The layout's lineSpace is added
     * to the top and bottom padding and also as extra spacing between wrapped lines. For example,
     * a lineSpace of 4 adds 4 px above the text, 4 px below it and 4 px between its lines.
     */
    private fun getTextPrintLine(
        context: Context,
        textPrintLine: TextPrintLine,
        textPrinterLayout: PrinterLayout,
    ): TextView {
        val lineText = TextView(context)

        lineText.setPadding(
            lineText.paddingLeft,
            lineText.paddingTop + textPrinterLayout.lineSpace,
            lineText.paddingRight,
            lineText.paddingBottom + textPrinterLayout.lineSpace
        )

        // position: 0 = left, 1 = center, 2 = right
        when (textPrintLine.position) {
            0 -> lineText.gravity = Gravity.LEFT
            1 -> lineText.gravity = Gravity.CENTER
            2 -> lineText.gravity = Gravity.RIGHT
        }
        // Inverted text is printed white on a black background, and normal text black on a
        // transparent background.
        if (textPrintLine.isInvert) {
            lineText.setTextColor(Color.WHITE)
            lineText.setBackgroundColor(Color.BLACK)
        } else {
            lineText.setTextColor(Color.BLACK)
            lineText.setBackgroundColor(Color.TRANSPARENT)
        }
        //设置字体大小
        lineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPrintLine.size.toFloat())
        lineText.setLineSpacing(textPrinterLayout.lineSpace.toFloat(), 1.0f)
        // Anti-aliasing is turned off. Assigning paintFlags replaces every flag set before this
        // with DEV_KERN_TEXT_FLAG alone.
        lineText.paint.isAntiAlias = false
        lineText.paintFlags = Paint.DEV_KERN_TEXT_FLAG
        // The layout's font is used in all four cases; only the style changes with the bold and
        // italic flags.
        if (textPrintLine.isBold && textPrintLine.isItalic) {
            lineText.setTypeface(textPrinterLayout.font, Typeface.BOLD_ITALIC)
        } else if (textPrintLine.isBold) {
            lineText.setTypeface(textPrinterLayout.font, Typeface.BOLD)
        } else if (textPrintLine.isItalic) {
            lineText.setTypeface(textPrinterLayout.font, Typeface.ITALIC)
        } else {
            lineText.setTypeface(textPrinterLayout.font, Typeface.NORMAL)
        }
        lineText.text = textPrintLine.content
        return lineText
    }
}
