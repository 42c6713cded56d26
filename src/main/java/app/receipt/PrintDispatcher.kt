/*
 * Routes receipt printing to either a raw byte stream for "universal" printers or the per-brand
 * printer objects held by PrinterConnectionManager, turning print models, plain text, alignment,
 * cut and finish requests into the calls each path expects. For the universal path, methods write
 * shared ESC/POS-style byte arrays from PrinterCommands through writeBytes, so the bytes reach the
 * device in call order. For other brands, each call fetches the brand connection, formats a
 * FontStyle from the model's scale, bold and align fields, and releases the connection whenever a
 * printer call throws. A global lock guards a map of per-device locks, and a Default-dispatcher
 * coroutine scope is handed to callers. Locale checks decide whether universal output is rendered
 * as a bitmap instead of encoded text.
 */
package app.receipt

import android.bluetooth.BluetoothDevice
import android.view.View
import androidx.core.text.TextUtilsCompat
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.hardware.common.FontStyle
import com.fensaren.hardware.common.QRStyle
import com.fensaren.hardware.common.enums.Align
import app.printer.EscPosCommandBuilder
import app.printer.PrinterCommands
import app.printer.model.PrintModel
import app.printer.model.isArabicOrThai
import app.printer.model.trimTrailingWhitespace
import app.printer.model.buildDocument
import app.printer.model.decodeImage
import app.printer.model.getPlainText
import app.bitmap.ImageBinarizer
import app.log.ErrorReporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import java.io.IOException
import java.util.Locale
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * 打印分发器 - 统一管理所有打印操作
 * 包含连接管理、设备锁、各品牌打印机命令逻辑
 */
object PrintDispatcher {

    /**
     * Guards only the deviceLocks map, not printing itself; per-device serialization comes from
     * the locks handed out by getDeviceLock.
     */
    private val lock: Lock = ReentrantLock()
    /**
     * Keyed by device serial, with "default" standing in for an empty serial; entries are added
     * but never removed here.
     */
    private val deviceLocks = mutableMapOf<String, ReentrantLock>()
    /**
     * Runs on Dispatchers.Default and is exposed through getScope so callers launch print work off
     * the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * 获取协程作用域
     */
    fun getScope(): CoroutineScope = scope

    /**
     * 获取设备锁
     */
    fun getDeviceLock(deviceSn: String): ReentrantLock {
        // The global lock is taken so two threads asking for the same new serial cannot each
        // create a different lock. Repeated calls with the same serial return the same
        // ReentrantLock instance, and "" and "default" share one lock.
        lock.lock()
        try {
            val key = deviceSn.ifEmpty { "default" }
            return deviceLocks.getOrPut(key) { ReentrantLock() }
        } finally {
            lock.unlock()
        }
    }

    /**
     * 连接设备
     */
    fun connectDevice(
        device: BluetoothDevice,
        isPad: Boolean = false,
        onConnected: (() -> Unit)? = null
    ) {
        // isPad is accepted but not passed on; connection is delegated entirely to the Bluetooth
        // path.
        PrinterConnectionManager.connectBluetooth(device, onConnected)
    }

    /**
     * 检查设备是否已连接
     */
    fun isDeviceConnected(deviceSn: String?, brand: String): Boolean {
        return PrinterConnectionManager.isConnected(deviceSn, brand)
    }

    /**
     * 是否 RTL 语言（Arabic、Hebrew）- 系统布局或显式语言即可
     */
    fun isRtlLocale(): Boolean {
        // True when the default locale lays out right to left, or when the applied or app-context
        // language starts with "iw" or "ar". Because the two language checks return true on any
        // exception, a failed language lookup also makes this true.
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
            || isHebrewLocale()
            || isArabicLocale()
    }

    /**
     * 是否阿拉伯语区
     */
    fun isArabicLocale(): Boolean {
        // Prefers the language applied inside the app and falls back to the app context's
        // language. Any exception yields true, which pushes universal printing onto the bitmap
        // pipeline.
        return try {
            val language = if (LanguageUtils.isAppliedLanguage())
                LanguageUtils.getAppliedLanguage().language
            else LanguageUtils.getAppContextLanguage().language
            language.lowercase(Locale.getDefault()).startsWith("ar")
        } catch (e: Exception) { true }
    }

    /**
     * 是否希伯来语区
     */
    fun isHebrewLocale(): Boolean {
        // Same lookup as isArabicLocale; "iw" is the legacy Java code for Hebrew. It also returns
        // true when the lookup throws.
        return try {
            val language = if (LanguageUtils.isAppliedLanguage())
                LanguageUtils.getAppliedLanguage().language
            else LanguageUtils.getAppContextLanguage().language
            language.lowercase(Locale.getDefault()).startsWith("iw")
        } catch (e: Exception) { true }
    }

    /**
     * 获取字符集（按语言环境）
     */
    fun getCharset(locale: String): String {
        // Must stay in step with getCodePage for the same locale: "tr" and "th" get their own
        // pair, and every other value, including empty, falls back to GBK.
        return when (locale) {
            "tr" -> "cp857"
            "th" -> "cp874"
            else -> "GBK"
        }
    }

    /**
     * 获取代码页
     */
    fun getCodePage(locale: String): Int {
        // Paired with getCharset: "tr" gives 61, "th" gives 26, and all other locales give 0.
        return when (locale) {
            "tr" -> 61
            "th" -> 26
            else -> 0
        }
    }

    /**
     * 写入字节数据到打印机
     */
    fun writeBytes(bytes: ByteArray?, deviceSn: String) {
        // Null or empty arrays are skipped without touching the connection. Only IOException is
        // caught and logged; other exceptions from sendData reach the caller.
        try {
            bytes?.let {
                if (it.isNotEmpty()) {
                    PrinterConnectionManager.sendData(it, deviceSn)
                }
            }
        } catch (e: IOException) {
            LogUtils.e("Exception during write", e)
        }
    }

    /**
     * 设置打印对齐方式
     */
    fun sendAlignment(align: String, deviceSn: String) {
        // Rewrites byte index 2 of the shared alignCommand array before sending it: "center" sets
        // 1, "right" sets 2, and any other string, such as "left" or a typo, sets 0. The value
        // stays in the array until the next call changes it.
        if (align == "center") {
            PrinterCommands.alignCommand[2] = 1
            writeBytes(PrinterCommands.alignCommand, deviceSn)
        } else if (align == "right") {
            PrinterCommands.alignCommand[2] = 2
            writeBytes(PrinterCommands.alignCommand, deviceSn)
        } else {
            PrinterCommands.alignCommand[2] = 0
            writeBytes(PrinterCommands.alignCommand, deviceSn)
        }
    }

    // ==================== 打印功能主入口 ====================

    /**
     * 完成打印
     */
    fun finishPrint(deviceSn: String, brand: String) {
        // Universal printers get doneCommand with byte 2 set to 0x30. Other brands call printDone
        // on their printer, and a brand with no connection is silently ignored. A throw releases
        // the brand connection.
        if (brand == "universal") {
            PrinterCommands.doneCommand[2] = 0x30.toByte()
            writeBytes(PrinterCommands.doneCommand, deviceSn)
        } else {
            PrinterConnectionManager.getBrandConnection(brand)?.let { brandConnection ->
                try {
                    brandConnection.printer?.printDone()
                } catch (e: Exception) {
                    brandConnection.release()
                }
            }
        }
    }

    /**
     * 切纸
     */
    fun cutPaper(deviceSn: String, brand: String) {
        // Universal printers are cut by writing the fixed cutCommand bytes; other brands use the
        // printer's own cutPaper and release the connection if it throws.
        if (brand == "universal") {
            EscPosCommandBuilder.buildDensityCommand(100)
            writeBytes(PrinterCommands.cutCommand, deviceSn)
        } else {
            PrinterConnectionManager.getBrandConnection(brand)?.let { brandConnection ->
                try {
                    brandConnection.printer?.cutPaper()
                } catch (e: Exception) {
                    brandConnection.release()
                }
            }
        }
    }

    /**
     * 打印文本
     */
    fun printText(
        content: String, locale: String, scaleWidth: Int, scaleHeight: Int,
        align: String, bold: Boolean, deviceSn: String, brand: String,
        paperType: String, lineCount: Int, indentFlag: Int
    ) {
        // The universal sequence is: init, then alignment, then optional bold, then the encoded
        // content, then reset. Reset comes last so the style set here does not carry into the next
        // print job.
        if (brand == "universal") {
            writeBytes(PrinterCommands.initCommand, deviceSn)
            sendAlignment(align, deviceSn)

            val charset = getCharset(locale)
            val codePage = getCodePage(locale)

            if (bold) {
                // Byte 2 of the shared boldCommand is set to enable bold. No byte is written when
                // bold is false, so clearing bold relies on the init and reset commands.
                PrinterCommands.boldCommand[2] = 0x01
                writeBytes(PrinterCommands.boldCommand, deviceSn)
            }

            val bytes = EscPosCommandBuilder.buildBarcodeCommand(
                content, charset, codePage, scaleWidth, scaleHeight, 0)
            writeBytes(bytes, deviceSn)
            writeBytes(PrinterCommands.resetCommand, deviceSn)
        } else if (brand == "imin") {
            // The separator is only split on when lineCount > 1. With lineCount 1 the whole
            // content is one cell, even if it contains the separator.
            val strArray = if (lineCount > 1) {
                content.split("~!!split!!~").toTypedArray()
            } else {
                arrayOf(content)
            }
            val arrayList = ArrayList<FontStyle>()
            for (column in 0 until lineCount) {
                // Scale 0/0 gives size 24 and 1/1 gives 36; any mix, such as 1/0, gives 30.
                val type = if (scaleWidth == 0 && scaleHeight == 0) 24
                else if (scaleWidth == 1 && scaleHeight == 1) 36
                else 30

                // Column alignment depends only on position, not on the align argument. For
                // lineCount 3 the columns are LEFT, CENTER, RIGHT; for 2 they are LEFT, RIGHT; a
                // single line is CENTER.
                val alignType = when {
                    lineCount == 1 -> Align.CENTER
                    column == 0 -> Align.LEFT
                    column == lineCount - 1 -> Align.RIGHT
                    else -> Align.CENTER
                }

                // Inverts the flag: indentFlag 0 becomes format 1, and any non-zero value becomes
                // format 0.
                val bFront = if (indentFlag == 0) 1 else 0
                arrayList.add(FontStyle(type, scaleWidth, scaleHeight, bold = bold, align = alignType, format = bFront))
            }
            printLines(lineCount, strArray, arrayList.toTypedArray())
        } else {
            val brandConnection = PrinterConnectionManager.getBrandConnection(brand)
            // Here an unknown align falls back to CENTER. The tian_yu_big helpers fall back to
            // LEFT instead.
            val alignType = when (align) {
                "left" -> Align.LEFT
                "right" -> Align.RIGHT
                else -> Align.CENTER
            }
            val fontStyle = FontStyle(wRatio = scaleWidth, hRatio = scaleHeight, bold = bold, align = alignType)

            try {
                brandConnection?.printer?.initLine()
                brandConnection?.printer?.printLine(content, fontStyle)
            } catch (e: Exception) {
                brandConnection?.release()
            }
        }
    }

    /**
     * 打印模型列表
     */
    fun printModels(
        models: List<PrintModel>, deviceSn: String = "", brand: String,
        paperSize: Int = 0, printMode: String = "text", printerResolution: String = "180dpi", paperType: Int = 0
    ) {
        if (brand == "universal") {
            // The bitmap renderer is used when bitmap mode is asked for explicitly, when any text
            // needs Arabic or Thai shaping, or when the app language is Arabic or Hebrew.
            // Otherwise the models are encoded as text commands.
            val needBitmapPipeline = printMode == "bitmap" ||
                hasArabicOrThaiText(models) ||
                isArabicLocale() ||
                isHebrewLocale()
            val printData = if (needBitmapPipeline) {
                // paperSize 0 selects 58 and any other value selects 80 as the render width
                // argument. The RTL flag decides the layout direction of the rendered receipt.
                ReceiptBitmapRenderer.toPrintBytes(
                    models,
                    if (paperSize == 0) 58 else 80,
                    isRtlLocale(),
                    printerResolution,
                    paperType
                )
            } else {
                // buildDocument may produce mixed elements; only the ByteArray pieces are kept and
                // joined in order into a single payload.
                ImageBinarizer.concat(
                    models.buildDocument().filterIsInstance<ByteArray>().toTypedArray()
                )
            }

            try {
                // The whole receipt goes out in one sendData call. An empty payload and an
                // IOException are both reported instead of thrown.
                if (printData!!.isNotEmpty()) {
                    PrinterConnectionManager.sendData(printData, deviceSn)
                } else {
                    ErrorReporter.report("print", "printData is empty")
                }
            } catch (e: IOException) {
                ErrorReporter.report("print", "print IOException")
            }
        } else {
            // The connection is fetched once and reused for every model, so after a release in one
            // item's catch, later items still use the same reference.
            val brandConnection = PrinterConnectionManager.getBrandConnection(brand)
            var needCut = false

            for (escPosCommand in models) {
                if (escPosCommand.type == CommonPrintType.Cut) {
                    // A Cut model prints nothing itself. It only marks that the paper should be
                    // cut once, after printDone, however many Cut models appear.
                    needCut = true
                } else if (escPosCommand.type == CommonPrintType.Image) {
                    val bitmap = escPosCommand.decodeImage()
                    bitmap?.let {
                        // Example: a 384×200 bitmap gives (200*256)/384 = 133 by integer division,
                        // then (133+7)/8*8 = 136.
                        val width = 256
                        // 按宽度 256 等比缩放高度，并向上取整为 8 的倍数
                        val height = ((it.height * width) / it.width + 7) / 8 * 8
                        val align = escPosCommand.align
                        val qrStyle = QRStyle(width = width, height = height,
                            align = when (align) {
                                "left" -> Align.LEFT
                                "right" -> Align.RIGHT
                                else -> Align.CENTER
                            })
                        try {
                            brandConnection?.printer?.printBitmap(it, qrStyle)
                        } catch (e: Exception) {
                            brandConnection?.release()
                        }
                    }
                } else {
                    // Text models are dispatched by brand: tian_yu_big uses its trimmed column
                    // layout, imin uses the column/tab helper, and all other brands print one
                    // plain line.
                    if (brand == "tian_yu_big") {
                        printTianYuItem(escPosCommand)
                    } else if (brand == "imin") {
                        // paperSize 0 passes tab 1, and any other paper size passes tab 0, as the
                        // FontStyle format.
                        printTestItem(escPosCommand, if (paperSize == 0) 1 else 0)
                    } else {
                        val bold = escPosCommand.bold
                        val scaleWidth = escPosCommand.scaleWidth
                        val scaleHeight = escPosCommand.scaleHeight
                        val align = escPosCommand.align

                        val alignType = when (align) {
                            "left" -> Align.LEFT
                            "right" -> Align.RIGHT
                            else -> Align.CENTER
                        }
                        val fontStyle = FontStyle(wRatio = scaleWidth, hRatio = scaleHeight, bold = bold, align = alignType)
                        try {
                            brandConnection?.printer?.initLine()
                            brandConnection?.printer?.printLine(escPosCommand.getPlainText(), fontStyle)
                        } catch (e: Exception) {
                            brandConnection?.release()
                        }
                    }
                }
            }

            // Runs once after all models. The cut happens only after printDone succeeds, because a
            // throw from printDone skips straight to release.
            try {
                brandConnection?.printer?.printDone()
                if (needCut) {
                    brandConnection?.printer?.cutPaper()
                }
            } catch (e: Exception) {
                brandConnection?.release()
            }
        }
    }

    /** 是否存在需走位图管线的文本（阿拉伯语/泰语内容或带 arStr） */
    private fun hasArabicOrThaiText(models: List<PrintModel>): Boolean {
        // A model counts when its content has Arabic or Thai characters or it carries a non-blank
        // arStr.
        fun check(model: PrintModel): Boolean =
            model.content.isArabicOrThai() || !model.arStr.isNullOrBlank()
        for (model in models) {
            // Test models are checked directly. Any other type is checked through its child
            // models, and the parent's own content is not looked at. The loop stops at the first
            // match.
            if (model.type == CommonPrintType.Test) {
                if (check(model)) return true
            } else {
                val testModels = model.models
                if (testModels.isEmpty()) continue
                for (sub in testModels) {
                    if (check(sub)) return true
                }
            }
        }
        return false
    }

    /**
     * 打印多张测试项
     */
    fun printTestItem(test: PrintModel, tab: Int) {
        // A single Test is printed as one line. Tests are printed as columns, one per child,
        // weighted by each child's rowWeight. Any other type prints nothing.
        if (test.type == CommonPrintType.Test) {
            printLines(1, arrayOf(test.content), arrayOf(buildFontStyle(test, tab)))
        } else if (test.type == CommonPrintType.Tests) {
            printLines(
                test.models.size,
                test.models.map { it.content }.toTypedArray(),
                test.models.map { buildFontStyle(it, tab) }.toTypedArray(),
                test.models.map { it.rowWeight }.toIntArray()
            )
        }
    }

    /**
     * Unlike printText's imin branch, alignment here comes from the model's own align field;
     * unknown values become CENTER.
     */
    fun buildFontStyle(test: PrintModel, tab: Int): FontStyle {
        // 字号：常规 24，双倍宽高 36，其余 30
        val type = if (test.scaleWidth == 0 && test.scaleHeight == 0) 24
        else if (test.scaleWidth == 1 && test.scaleHeight == 1) 36
        else 30

        val alignType = when (test.align) {
            "left" -> Align.LEFT
            "right" -> Align.RIGHT
            else -> Align.CENTER
        }

        // tab is passed straight through as the FontStyle format.
        return FontStyle(type, test.scaleWidth, test.scaleHeight, bold = test.bold, align = alignType, format = tab)
    }

    /**
     * 打印多行文本/列
     */
    fun printLines(i: Int = 1, string: Array<String>, fontStyle: Array<FontStyle>, colsWeight: IntArray = intArrayOf(0)) {
        // Always talks to the imin connection, whatever brand the caller is handling.
        val brandConnection = PrinterConnectionManager.getBrandConnection("imin")
        try {
            // Only i decides the mode: above 1, the arrays are printed as weighted columns;
            // otherwise only the first string and style are used. An empty array makes first()
            // throw, and the catch then releases the connection.
            if (i > 1) {
                brandConnection?.printer?.printColTexts(string, colsWeight, fontStyle)
            } else {
                brandConnection?.printer?.printLine(string.first(), fontStyle.first())
            }
        } catch (e: Exception) {
            brandConnection?.release()
        }
    }

    /**
     * 打印天禹大模式文本
     */
    fun printTianYuItem(scpc: PrintModel) {
        // For Tests, exactly two children print as two columns. Any other count is read as three
        // columns using children 0 to 2, so fewer than three children throws on index access, and
        // extras beyond three are ignored.
        if (scpc.type == CommonPrintType.Tests) {
            if (scpc.models.size == 2) {
                val scpc0 = scpc.models[0]
                val fontStyle0 = FontStyle(
                    when {
                        scpc0.scaleWidth == 0 && scpc0.scaleHeight == 0 -> 24
                        scpc0.scaleWidth == 1 && scpc0.scaleHeight == 1 -> 36
                        else -> 30
                    },
                    align = when (scpc0.align) {
                        "right" -> Align.RIGHT
                        "center" -> Align.CENTER
                        else -> Align.LEFT
                    },
                    bold = scpc0.bold
                )

                // Left-aligned text keeps its leading spaces and only loses trailing ones, so "
                // Item  " prints as "  Item". Right or center text is fully trimmed to "Item". The
                // later columns are always fully trimmed.
                val text0 = if (fontStyle0.align == Align.LEFT)
                    scpc0.content.trimTrailingWhitespace()
                else scpc0.content.trim()

                val scpc1 = scpc.models[1]
                val fontStyle1 = FontStyle(
                    when {
                        scpc1.scaleWidth == 0 && scpc1.scaleHeight == 0 -> 24
                        scpc1.scaleWidth == 1 && scpc1.scaleHeight == 1 -> 36
                        else -> 30
                    },
                    align = when (scpc1.align) {
                        "right" -> Align.RIGHT
                        "center" -> Align.CENTER
                        else -> Align.LEFT
                    },
                    bold = scpc1.bold
                )

                printColumns(
                    content = arrayOf(text0, scpc1.content.trim()),
                    colsWeight = intArrayOf(scpc0.rowWeight, scpc1.rowWeight),
                    fontStyleArray = arrayOf(fontStyle0, fontStyle1),
                    brand = "tian_yu_big"
                )
            } else {
                val scpc0 = scpc.models[0]
                val fontStyle0 = FontStyle(
                    when {
                        scpc0.scaleWidth == 0 && scpc0.scaleHeight == 0 -> 24
                        scpc0.scaleWidth == 1 && scpc0.scaleHeight == 1 -> 36
                        else -> 30
                    },
                    align = when (scpc0.align) {
                        "right" -> Align.RIGHT
                        "center" -> Align.CENTER
                        else -> Align.LEFT
                    },
                    bold = scpc0.bold
                )

                val text0 = if (fontStyle0.align == Align.LEFT)
                    scpc0.content.trimTrailingWhitespace()
                else scpc0.content.trim()

                val scpc1 = scpc.models[1]
                val fontStyle1 = FontStyle(
                    when {
                        scpc1.scaleWidth == 0 && scpc1.scaleHeight == 0 -> 24
                        scpc1.scaleWidth == 1 && scpc1.scaleHeight == 1 -> 36
                        else -> 30
                    },
                    align = when (scpc1.align) {
                        "right" -> Align.RIGHT
                        "center" -> Align.CENTER
                        else -> Align.LEFT
                    },
                    bold = scpc1.bold
                )

                val scpc2 = scpc.models[2]
                val fontStyle2 = FontStyle(
                    when {
                        scpc2.scaleWidth == 0 && scpc2.scaleHeight == 0 -> 24
                        scpc2.scaleWidth == 1 && scpc2.scaleHeight == 1 -> 36
                        else -> 30
                    },
                    align = when (scpc2.align) {
                        "right" -> Align.RIGHT
                        "center" -> Align.CENTER
                        else -> Align.LEFT
                    },
                    bold = scpc2.bold
                )

                printColumns(
                    content = arrayOf(text0, scpc1.content.trim(), scpc2.content.trim()),
                    colsWeight = intArrayOf(scpc0.rowWeight, scpc1.rowWeight, scpc2.rowWeight),
                    fontStyleArray = arrayOf(fontStyle0, fontStyle1, fontStyle2),
                    brand = "tian_yu_big"
                )
            }
        } else {
            // A non-Tests model prints as one line. Here an unknown align falls back to LEFT, not
            // CENTER, and the scale ratios are not passed, only the derived size.
            val type = if (scpc.scaleWidth == 0 && scpc.scaleHeight == 0) 24
            else if (scpc.scaleWidth == 1 && scpc.scaleHeight == 1) 36
            else 30

            val alignType = when (scpc.align) {
                "right" -> Align.RIGHT
                "center" -> Align.CENTER
                else -> Align.LEFT
            }

            val fontStyle = FontStyle(type, bold = scpc.bold, align = alignType)
            val text = if (fontStyle.align == Align.LEFT)
                scpc.content.trimTrailingWhitespace()
            else scpc.content.trim()

            val brandConnection = PrinterConnectionManager.getBrandConnection("tian_yu_big")
            try {
                brandConnection?.printer?.initLine()
                brandConnection?.printer?.printLine(text, fontStyle)
            } catch (e: Exception) {
                brandConnection?.release()
            }
        }
    }

    /**
     * 打印列文本
     */
    fun printColumns(
        content: Array<String>, colsWeight: IntArray, fontStyleArray: Array<FontStyle>, brand: String
    ) {
        // Shared column printer: each row starts with initLine, and any failure releases that
        // brand's connection.
        val brandConnection = PrinterConnectionManager.getBrandConnection(brand)
        try {
            brandConnection?.printer?.initLine()
            brandConnection?.printer?.printColTexts(content, colsWeight, fontStyleArray)
        } catch (e: Exception) {
            brandConnection?.release()
        }
    }
}
