/*
 * Lays out receipt text as fixed-width columns and sends each finished line to PrintDispatcher,
 * and connects every configured printer by kind. The layout methods measure text with
 * displayWidth, where characters matched by a locale-chosen regex count as two cells, pad with
 * appendPadding, and pass each line to printText. For the "imin" and "tian_yu_big" brands they
 * skip the padding and hand over raw columns instead. printText logs the content, swaps
 * non-breaking spaces and forwards everything with the app language. dispatchAsync runs on the IO
 * dispatcher and walks the printer list in five fixed passes: bonded Bluetooth, LAN, other brands,
 * TSPL labels and then USB.
 */
package app.printer2

import android.bluetooth.BluetoothDevice
import kotlinx.coroutines.Dispatchers
import app.log.ErrorReporter
import app.printer.model.wrapText
import app.receipt.BluetoothHelper
import app.receipt.PrinterConnectionManager
import app.receipt.PrintDispatcher
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.hardware.common.FontStyle
import com.fensaren.hardware.common.enums.Align
import com.fensaren.hardware.common.enums.ConnectStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import java.util.Locale

object ReceiptPrinter {

    /**
     * The regex is chosen once, when the object is first initialized, from the default locale's
     * country, so a later locale change is not picked up. For TR, KH and TH only the CJK range
     * counts as wide, so Turkish, Khmer and Thai letters count as one cell; in every other country
     * any character above \xff counts as two.
     */
    private val charsetRegex = if (Locale.getDefault().country == "TR" ||
        Locale.getDefault().country == "KH" ||
        Locale.getDefault().country == "TH"
    ) {
        Regex("[\u4e00-\u9fa5]") // 中文字符范围
    } else {
        Regex("[^\\x00-\\xff]") // 非单字节字符
    }

    /**
     * No code in this object reads or sets these flows; they are exposed for callers to observe or
     * update.
     */
    val connecting = MutableStateFlow(false)

    val scanning = MutableStateFlow(false)
    private val statusFlow = MutableStateFlow<ConnectStatus?>(null)

    const val padWidth = 8

    /**
     * This only forwards to PrintDispatcher.cutPaper, and feedPaper calls it as its last step.
     */
    fun registerPrinter(deviceSn: String, brand: String) {
        PrintDispatcher.cutPaper(deviceSn, brand)
    }


    fun replaceNbsp(content: String): String {
        // \u00A0 是 UTF-16 编码的 unicode 不间断空格
        return content.replace("\u00A0", " ")
    }


    /**
     * Empty content is dropped silently, with no report and no print, but a single space passes
     * the check. All other arguments are forwarded unchanged, with the resolved language inserted
     * as the second argument.
     */
    fun printText(
        content: String,
        charactor: Int = 0,
        barParameter: Int = 0,
        // 对齐
        align: String = "left",
        mark: Boolean = false,
        deviceSn: String,
        brand: String,
        paperType: String,
        printCount: Int = 1,
        height: Int = 0,
    ) {
        if (content.isNotEmpty()) {
            // Every printed line is reported in full, together with its style arguments and the
            // calling thread's id.
            ErrorReporter.report(
                "Print",
                "content---" + content +
                        "-----" + charactor + "----" + barParameter +
                        "---" + align + "---" + mark + "---" + Thread.currentThread().id
            )
            val finalContent = replaceNbsp(content)
            // The applied language is used first, then the app context language, and an empty
            // string when neither is available.
            val language = LanguageUtils.getAppliedLanguage()?.language ?: LanguageUtils.getAppContextLanguage()?.language ?: ""
            val textToPrint = finalContent

            // 执行打印操作
          PrintDispatcher.printText(
                textToPrint,
                language,
                charactor,
                barParameter,
                align,
                mark,
                deviceSn,
                brand,
                paperType,
                printCount,
                height
            )
        }
    }

    /**
     * The two single-space lines pass printText's non-empty check, so each is sent as a line
     * before finishPrint and the cut.
     */
    fun feedPaper(deviceSn: String, brand: String, paperType: String) {
        printText(" ", deviceSn = deviceSn, brand = brand, paperType = paperType)
        printText(" ", deviceSn = deviceSn, brand = brand, paperType = paperType)
        PrintDispatcher.finishPrint(deviceSn, brand)
        registerPrinter(deviceSn, brand)
    }

    /**
     * 在 IO 线程中按打印机类型依次连接列表中的打印机
     */
    suspend fun dispatchAsync(
        printerList: List<PrinterEntity>,
        block: () -> Unit
    ) {
        // The caller stays suspended until every pass below has returned. The passes run in this
        // order, and each one visits the entities in list order.
        withContext(Dispatchers.IO) {
            // 获取蓝牙状态，连接蓝牙打印机
            if (BluetoothHelper.refreshAdapter() && BluetoothHelper.hasBluetoothPermission()) {
                val selectedDeviceList = mutableListOf<BluetoothDevice>()
                if (!printerList.isNullOrEmpty()) {
                    // 获取历史打印机
                    val lastPrinters = BluetoothHelper.getBondedDevices()
                    // Every bonded device is checked against every entity. A device is added once
                    // for each matching entity, so repeated entries with the same sn add it more
                    // than once.
                    lastPrinters?.forEach { device ->
                        printerList.forEach { printerEntity ->

                            val printerCommandType = printerEntity.printer_command_type
                            // 获取打印机配置
                            val printerBrand = printerEntity.printer_brand
                            val printerType = printerEntity.printer_type
                            // Only universal Bluetooth receipt printers whose sn equals the bonded
                            // device's address are selected.
                            if (printerCommandType == "universal_receipt" && printerEntity.sn == device.address && printerType == "bluetooth" && printerBrand == "universal") {
                                selectedDeviceList.add(device)
                            }

                        }
                    }

                    // Nothing is dispatched when no bonded device matched.
                    if (selectedDeviceList.isNotEmpty()) {
                        dispatchToDevices(selectedDeviceList, block)
                    }
                }
            }

            printerList.forEach { printerEntity ->

                val printerCommandType = printerEntity.printer_command_type
                // 获取打印机配置
                val printerBrand = printerEntity.printer_brand
                val printerType = printerEntity.printer_type


                // 如果进行小票连接，局域网连接
                if (printerCommandType == "universal_receipt" && printerType == "lan" && printerBrand == "universal") {
                    PrinterConnectionManager.connectLan(printerEntity.sn, block = block)
                }
            }

            printerList.forEach { printerEntity ->

                val printerCommandType = printerEntity.printer_command_type
                // 获取打印机配置
                val printerBrand = printerEntity.printer_brand


                // 如果进行小票连接，非默认连接
                if (printerCommandType == "universal_receipt" && printerBrand != "universal") {
                    PrinterConnectionManager.connectBrand(printerBrand, block)
                }
            }

            printerList.forEach { printerEntity ->

                val printerCommandType = printerEntity.printer_command_type
                // 获取打印机配置
                val printerBrand = printerEntity.printer_brand
                val printerType = printerEntity.printer_type


                // 如果进行标签连接，默认标签连接
                if (printerCommandType == "tspl" && printerBrand == "universal") {
                    // The callback ignores type, sn and isFinish and simply runs block.
                    PrinterConnectionManager.ensurePrinterConnected(printerType, printerEntity.sn) { type, sn, isFinish ->
                        block()
                    }
                }
            }

            printerList.forEach { printerEntity ->

                val printerCommandType = printerEntity.printer_command_type
                // 获取打印机配置
                val printerBrand = printerEntity.printer_brand
                val printerType = printerEntity.printer_type


                // 如果进行小票连接，USB默认连接
                if (printerCommandType == "universal_receipt" && printerBrand == "universal" && printerType == "usb") {
                    PrinterConnectionManager.connectSerial(printerEntity.sn, block)
                }
            }
        }
    }

    /**
     * Devices already reported as connected under the "universal" brand are skipped, so block runs
     * only through new connections.
     */
    private fun dispatchToDevices(
        devices: List<BluetoothDevice>,
        block: () -> Unit
    ) {
        devices.forEach { device ->
            if (!PrintDispatcher.isDeviceConnected(
                    device.address,
                    "universal"
                )
            ) {
                sendToDevice(device, block)
            }
        }
    }

    /**
     * 连接蓝牙打印机
     */
    fun sendToDevice(
        device: BluetoothDevice,
        block: () -> Unit
    ) {
        PrinterConnectionManager.connectBluetooth(device, block)
    }

    /**
     * A height of 0 selects the shorter dash line; any other value selects the longer one. The
     * height is also passed on to printText.
     */
    fun printDivider(deviceSn: String, height: Int, brand: String, paperType: String) {
        if (height == 0) {
            printText(
                "--------------------------------",
                deviceSn = deviceSn,
                brand = brand,
                paperType = paperType,
                height = height
            )
        } else {
            printText(
                "------------------------------------------------",
                deviceSn = deviceSn,
                brand = brand,
                paperType = paperType,
                height = height
            )
        }
    }

    /**
     * With a null entity, the brand defaults to "universal", the mode to "text" and the width to
     * 0, which gives the narrow layout.
     */
    fun printItemLine(
        name: String,
        num: String,
        price: String,
        deviceSn: String,
        printEntity: PrinterEntity?
    ) {

        val printerBrand = printEntity?.run { printer_brand } ?: "universal"
        val paperType = printEntity?.run { printer_mode } ?: "text"
        val printWidth = printEntity?.run { print_width } ?: 0
        // This brand uses fixed column widths of 22, 26 and 15 whatever the print width, and
        // deviceSn is not passed.
        if (printerBrand == "tian_yu_big") {
            val textFontStyles = arrayOf(
                FontStyle(align = Align.LEFT), // 第一列左对齐
                FontStyle(align = Align.CENTER), // 第二列居中
                FontStyle(align = Align.RIGHT)  // 第三列右对齐
            )
            PrintDispatcher.printColumns(
                arrayOf(name, num, price),
                intArrayOf(22, 26, 15),
                textFontStyles,
                printerBrand
            )
            return

        }
        // The three fields are joined with the separator marker, and printCount is set to the
        // number of fields, as printTwoColumns passes 2 for its two fields.
        if (printerBrand == "imin") {
            printText(
                "$name~!!split!!~$num~!!split!!~$price",
                deviceSn = deviceSn,
                brand = printerBrand,
                paperType = paperType,
                printCount = 3,
                height = printWidth
            )
            return
        }

        val line = StringBuilder()
        // At width 0 the line is 17 + 15 = 32 cells; otherwise it is 22 + 26 = 48 cells.
        val nameWidth = if (printWidth == 0) 17 else 22
        val priceWidth = if (printWidth == 0) 15 else 26
        // 添加商品名字并补全空格
        line.append(name).apply {
            // Example at width 0: "Tea" (3 cells) gets 14 spaces to fill 17. A name wider than the
            // column gets no padding and pushes the rest of the line right.
            appendPadding(nameWidth, displayWidth(name), this)
        }

        // 添加数量，数量与价格一起靠右对齐
        line.append(num).apply {
            // num and price share the second column, so price ends at its right edge. For "2" and
            // "5.00", 15 - (1 + 4) = 10 spaces follow num.
            appendPadding(priceWidth, displayWidth(num) + displayWidth(price), this)
        }

        // 添加价格
        line.append(price)

        // This writes the line to standard output as well as printing it.
        println(line.toString())
        printText(
            line.toString(),
            deviceSn = deviceSn,
            brand = printerBrand,
            paperType = paperType
        )

    }

    fun printColumns(
        name: String,
        num: String,
        price: String,
        suffix: String = "",
        column1Width: Int = 17,
        column2Width: Int = 5,
        column3Width: Int = 10,
        mark: Boolean = false,
        charactor: Int = 0,
        barParameter: Int = 0,
        deviceSn: String,
        printEntity: PrinterEntity? = null
    ) {

        val printWidth = printEntity?.run { print_width } ?: 0
        // The widths grow by 5, 6 and 5 when print_width is set, so the defaults 17/5/10 (32
        // cells) become 22/11/15 (48 cells).
        val lastColumn1Width = if (printWidth == 0) column1Width else column1Width + 5
        val lastColumn2Width = if (printWidth == 0) column2Width else column2Width + 6
        var lastColumn3Width = if (printWidth == 0) column3Width else column3Width + 5
        val printerBrand = printEntity?.run { printer_brand } ?: "universal"
        val paperType = printEntity?.run { printer_mode } ?: "text"

        // 特殊情况处理
        when (printerBrand) {
            "tian_yu" -> {
                // 价格列宽减1
                lastColumn3Width--
            }

            "imin" -> {
                // charactor is passed positionally as printText's second parameter, which is its
                // charactor argument.
                printText(
                    "$name~!!split!!~$num~!!split!!~$price",
                    charactor,
                    barParameter = barParameter,
                    mark = mark,
                    deviceSn = deviceSn,
                    brand = printerBrand,
                    paperType = paperType,
                    printCount = 3,
                    height = printWidth
                )
                return
            }

            "tian_yu_big" -> {
                // Each column carries the width ratio from charactor, the height ratio from
                // barParameter and bold from mark; only the alignment differs.
                val textFontStyles = arrayOf(
                    FontStyle(
                        wRatio = charactor,
                        bold = mark,
                        hRatio = barParameter,
                        align = Align.LEFT
                    ), // 第一列左对齐
                    FontStyle(
                        wRatio = charactor,
                        bold = mark,
                        hRatio = barParameter,
                        align = Align.CENTER
                    ), // 第二列居中
                    FontStyle(
                        wRatio = charactor,
                        bold = mark,
                        hRatio = barParameter,
                        align = Align.RIGHT
                    ) // 第三列右对齐
                )
                PrintDispatcher.printColumns(
                    arrayOf(name, num, price),
                    intArrayOf(lastColumn1Width, lastColumn2Width, lastColumn3Width),
                    textFontStyles,
                    printerBrand
                )
                return
            }

            else -> {
            }
        }

        val line = StringBuilder()

        // 名字开头的空白字符
        val column1EN = name.takeWhile { it.isWhitespace() }
        // 按列宽换行
        val lines = name.wrapText(
            false,
            lastColumn1Width,
            column1EN.length + suffix.length
        ).toMutableList()
        // 输出第一行
        if (lines.isNotEmpty()) {
            val firstLine = lines.first()
            line.append(firstLine).apply {
                appendPadding(lastColumn1Width, displayWidth(firstLine), this)
            }
            lines.removeAt(0)
        }

        // 添加数量，并确保对齐右侧
        line.append(" $num").apply {
            appendPadding(lastColumn2Width - 1, displayWidth(num), this)  // 调整数量列宽
        }

        // 添加价格，并确保对齐右侧
        appendPadding(lastColumn3Width, displayWidth(price), line)  // 调整价格列宽
        line.append(price)

        println(line.toString())
        // 执行打印操作
        printText(
            line.toString(),
            charactor,
            barParameter = barParameter,
            mark = mark,
            deviceSn = deviceSn,
            brand = printerBrand,
            paperType = paperType
        )
        // 输出其余每一行
        lines.forEach { line ->
            printText(
                line,
                charactor,
                barParameter = barParameter,
                mark = mark,
                deviceSn = deviceSn,
                brand = printerBrand,
                paperType = paperType
            )
        }
    }
    
    fun printTwoColumns(
        left: String,
        right: String,
        mark: Boolean = false,
        charactor: Int = 0,
        barParameter: Int = 0,
        deviceSn: String,
        printEntity: PrinterEntity? = null
    ) {
        // A row where both sides are blank prints nothing at all.
        if (left.isBlank() && right.isBlank()) {
            return
        }
        val printWidth = printEntity?.run { print_width } ?: 0
        // Left text wraps at 22 or 28 cells, while the right text ends at the full line width of
        // 32 or 48.
        val wrapWidth =
            if (printWidth == 0) 22 else 28   // 根据print_width判断换行的宽度限制
        var col1Width =
            if (printWidth == 0) 32 else 48 // 整行宽度
        val printerBrand = printEntity?.run { printer_brand } ?: "universal"
        val paperType = printEntity?.run { printer_mode } ?: "text"

        // 特殊情况处理
        when (printerBrand) {
            "tian_yu" -> {
                // The line is one cell narrower for this brand, so the right text ends at cell 31
                // by default.
                col1Width--
            }

            "imin" -> {

                printText(
                    "$left~!!split!!~$right",
                    charactor,
                    barParameter = barParameter,
                    mark = mark,
                    deviceSn = deviceSn,
                    brand = printerBrand,
                    paperType = paperType,
                    printCount = 2,
                    height = printWidth
                )
                return
            }

            "tian_yu_big" -> {
                val textFontStyles = arrayOf(
                    FontStyle(
                        wRatio = charactor,
                        bold = mark,
                        hRatio = barParameter,
                        align = Align.LEFT
                    ), // 第一列左对齐
                    FontStyle(
                        wRatio = charactor,
                        bold = mark,
                        hRatio = barParameter,
                        align = Align.RIGHT
                    )  // 第二列右对齐
                )
                // The widths 28 and 48 are fixed here, whatever the print width.
                PrintDispatcher.printColumns(
                    arrayOf(left, right),
                    intArrayOf(28, 48),
                    textFontStyles,
                    printerBrand
                )
                return
            }

            else -> {}
        }
        val line = StringBuilder()
        // 开头空白字符的长度
        val charsetWidth = left.takeWhile { it.isWhitespace() }.length
        // 按宽度换行
        val lines = left.wrapText(false, wrapWidth, charsetWidth).toMutableList()
        // 输出第一行
        if (lines.isNotEmpty()) {
            val firstLine = lines.first()
            line.append(firstLine).apply {
                // Example at width 32: "Total" (5) and "12.50" (5) get 32 - 10 = 22 spaces between
                // them, so the right text ends at cell 32.
                appendPadding(col1Width, displayWidth(firstLine) + displayWidth(right), this)
            }
            lines.removeAt(0)
        }

        // right is printed on the first row even when left produced no wrapped segments.
        line.append(right)
        // 执行打印操作
        printText(
            line.toString(),
            charactor,
            barParameter = barParameter,
            mark = mark,
            deviceSn = deviceSn,
            brand = printerBrand,
            paperType = paperType
        )


        // 输出其余每一行
        lines.forEach { line ->
            printText(
                line,
                charactor,
                barParameter = barParameter,
                mark = mark,
                deviceSn = deviceSn,
                brand = printerBrand,
                paperType = paperType
            )
        }
    }

    // 补空格直到已用宽度达到目标宽度
    fun appendPadding(width: Int, used: Int, builder: StringBuilder) {
        // repeat does nothing for a zero or negative count, so text that already exceeds the width
        // gets no padding.
        repeat(width - used) { builder.append(" ") }
    }

    // 多字节字符按两格宽度计算
    fun displayWidth(str: String): Int {
        // Counts 2 for any char matched by charsetRegex, which depends on the locale. For
        // example, "ab中" gives 1+1+2=4.
        return str.toCharArray().sumOf { char ->
            if (charsetRegex.matches(char.toString())) 2 else 1
        }
    }


}
