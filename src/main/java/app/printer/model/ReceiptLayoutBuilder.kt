/*
 * Turns a receipt template and its order data into a flat list of PrintModel lines, then hands
 * that list to PrintDispatcher for one printer. printOrder walks each data group from
 * getPrintDatas, each enabled module and each display body. It sends "row", "list" and "table"
 * bodies to buildBodyRows, buildListItems and buildTableItems, and text rows from all three end in
 * buildColumnRows. buildColumnRows gets its widths from columnItemWidth, which first sets the
 * shared columnOrder, columnCount and hasDishesCountColumn fields through detectColumnLayout. Text
 * that wraps is laid out in later rows by buildAlignedRows, which calls buildColumnRows again.
 * Because those fields live on the object, printOrder builds every line inside
 * synchronized(ReceiptLayoutBuilder), and it holds the printer's device lock until dispatch
 * returns.
 */
package app.printer.model

import app.receipt.PrintDispatcher
import app.printer.template.PrintModel
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.data.printer.model.PrintBodyModel
import com.fensaren.data.printer.model.PrintColumnModel
import com.fensaren.data.printer.model.PrintDisplayBodyModel
import com.fensaren.data.printer.model.getPrintDatas
import com.fensaren.data.printer.model.printAlignment
import com.fensaren.data.printer.model.printBold
import com.fensaren.data.printer.model.printContent
import com.fensaren.data.printer.model.printMaxScale
import com.fensaren.data.printer.model.printScaleHeight
import com.fensaren.data.printer.model.printScaleWidth
import com.fensaren.data.printer.model.bitmapPrintTextSize
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.getMaxPaperWidth
import ext.isTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.ErrorReporter
import java.util.concurrent.locks.ReentrantLock

object ReceiptLayoutBuilder {

    /**
     * Position of the name column: 0 when name comes first, 1 when a quantity or num column comes
     * before it. detectColumnLayout sets it, printOrder and buildDividerLines reset it to 0, and
     * columnItemWidth reads it.
     */
    private var columnOrder = 0
    /**
     * Column count of the last layout detectColumnLayout recognised. columnItemWidth reads it only
     * for single-column rows while columnOrder is 1.
     */
    private var columnCount = 2
    /**
     * True when a three-column row with a priority column has the dishes-count marker in its first
     * column. In that case columnItemWidth moves 4 width units from the name column to the first
     * column. printOrder does not reset it.
     */
    private var hasDishesCountColumn = false

    /**
     * Builds the models for one template row. Each column's first wrapped line goes into this row,
     * and the wrapped leftovers of all columns go to buildAlignedRows to form the rows that
     * follow. Only the first four non-empty columns are read.
     */
    private fun buildColumnRows(
        newPrinterEntity: PrinterEntity,
        order: Map<String, Any>,
        columns: List<PrintColumnModel>
    ): MutableList<PrintModel> {

        val list = mutableListOf<PrintModel>()

        // 只处理内容不为空的列
        val printColumns = columns.filter { it.content.isNotEmpty() }

        val paperSize = newPrinterEntity.getMaxPaperWidth(newPrinterEntity.printer_brand)
        // Always four widths, with unused positions at 0. Example: a 48-wide paper, print_width 0
        // and two columns in name-first order give [33, 15, 0, 0].
        val columnWidths = newPrinterEntity.columnItemWidth(printColumns, newPrinterEntity.printer_brand)
        val width1 = columnWidths[0]
        var width2 = columnWidths[1]
        var width3 = columnWidths[2]
        val width4 = columnWidths[3]

        // Only a String value containing "true" turns strikethrough on. A Boolean true, or any
        // other type, gives false because the safe cast yields null.
        val isWithStrikethrough = if (order.containsKey("is_with_strikethrough")) {
            (order["is_with_strikethrough"] as? String)?.contains("true") ?: false
        } else {
            false
        }

        // 第一列
        var remainValue1: List<String> = emptyList()
        // Holds the first column's printed text, which columns two and three measure later. It
        // stays empty if the first column printed nothing.
        val printValue1 = mutableListOf<String>()
        if (printColumns.isNotEmpty()) {
            var column = printColumns.first()
            // When fillPlaceholdersCheck reports false for this column, the column is swapped for
            // a right-aligned copy with empty content and indent_number width1. The template text
            // is then never parsed.
            if (!hasTemplateValue(order, listOf(column))) {
                column = padColumn(column, width1, "")
            }
            val result = PrintTextUtils.parsePrintValue(column.printContent(), order)
            var printValue = result.resultString
            if (printValue.isNotEmpty()) {
                // Leading spaces are added only when the first column is indented and
                // columnItemWidth left a positive pre_blank_space. With a 48 paper and print_width
                // 0 that is 48 - 25 - 15 = 8 spaces.
                if ((printColumns[0].indent_number ?: 0) > 0 && printColumns[0].pre_blank_space > 0) {
                    printValue = " ".repeat(printColumns[0].pre_blank_space) + printValue
                }
                // Wrapping is skipped in bitmap mode and when parsing set skipWrap, so the whole
                // value becomes one line. Otherwise the first wrapped line is used here and the
                // rest stays in remainValue1.
                remainValue1 = if (!result.skipWrap && !isBitmapMode(newPrinterEntity)) {
                    PrintTextUtils.wrapText(printValue, column.printMaxScale(), width1, column.indent_number ?: 0)
                } else {
                    listOf(printValue)
                }
                if (remainValue1.isNotEmpty()) {
                    printValue1.add(remainValue1.first())
                    // Padding the first column to width1 happens only in rows of three or four
                    // columns. Two-column rows rely on the second column's width and padding
                    // instead.
                    if (printColumns.size > 2) {
                        // padToWidth gets the mutable part list, and the content below is read
                        // back from that list. Whatever padToWidth leaves in it is what prints.
                        PrintTextUtils.padToWidth(
                            printValue1, width1, printValue1.joinToString(""),
                            column.printAlignment(), column.printMaxScale()
                        )
                    }
                    // Each column becomes its own PrintModel carrying that column's style, width
                    // and text direction flag. They are combined after all four columns are
                    // processed.
                    list.add(
                        PrintModel(
                            content = printValue1.joinToString(""),
                            doubleWidthScale = column.printScaleWidth(),
                            doubleHeightScale = column.printScaleHeight(),
                            alignment = column.printAlignment(),
                            isBold = column.printBold(),
                            width = width1,
                            isStrikethrough = isWithStrikethrough,
                            format = result.arabicOrThaiText,
                            indentCount = column.indent_number ?: 0,
                            bitmapTextSize = column.bitmapPrintTextSize()
                        )
                    )
                    // Dropping the printed first line leaves only the lines that buildAlignedRows
                    // must place in later rows.
                    remainValue1 = remainValue1.drop(1)
                }
            }
        }

        // 第二列
        var remainValue2: List<String> = emptyList()
        val printValue2 = mutableListOf<String>()
        if (printColumns.size > 1) {
            val firstColumn = printColumns.first()
            var column = printColumns[1]
            if (!hasTemplateValue(order, listOf(column))) {
                column = padColumn(column, width2, "")
            }
            val result = PrintTextUtils.parsePrintValue(column.printContent(), order)
            val printValue = result.resultString
            if (printValue.isNotEmpty()) {
                // In a two-column row with a right-aligned second column, that column may grow to
                // all the paper left after the first column's measured text. Example: paper 48 and
                // first text measuring 10 give restWidth 38, which is at least 15, so width2
                // becomes 38. A restWidth below width2 keeps width2.
                if (printColumns.size == 2 && column.printAlignment() == "right") {
                    val restWidth = paperSize - PrintTextUtils.textWidth(
                        printValue1.joinToString(""), firstColumn.printMaxScale()
                    )
                    if (restWidth >= 0 && restWidth >= width2) {
                        width2 = restWidth
                    }
                }
                remainValue2 = if (!result.skipWrap && !isBitmapMode(newPrinterEntity)) {
                    // 泰语额外放宽 10 个字符宽度
                    val wrapWidth = (if (LanguageUtils.getAppContextLanguage().language == "th") 10 else 0) + width2
                    PrintTextUtils.wrapText(printValue, column.printMaxScale(), wrapWidth, column.indent_number ?: 0)
                } else {
                    listOf(printValue)
                }
                if (remainValue2.isNotEmpty()) {
                    val firstLine = remainValue2.first()
                    // In rows of three or more columns, one space is placed before the second
                    // column's text as a separator. That space counts toward width2 when padding.
                    if (printColumns.size > 2) {
                        printValue2.add(" ")
                    }
                    printValue2.add(firstLine)
                    PrintTextUtils.padToWidth(
                        printValue2, width2, printValue2.joinToString(""),
                        column.printAlignment(), column.printMaxScale()
                    )
                    // gap is the part of width1 that the first column's text leaves unused. In a
                    // two-column row whose second column is not right-aligned, the second part is
                    // padded again with "right" alignment to gap + width2. Example: width1 33,
                    // first text 20 and width2 15 give a pad target of 28.
                    val gap = width1 - PrintTextUtils.textWidth(
                        printValue1.joinToString(""), firstColumn.printMaxScale()
                    )
                    if (printColumns.size == 2 && column.printAlignment() != "right" && gap > 0) {
                        PrintTextUtils.padToWidth(
                            printValue2, gap + width2, printValue2.joinToString(""),
                            "right", column.printMaxScale()
                        )
                    }
                    // Only three-column rows pass the second column's text through formatLine.
                    val content = if (printColumns.size == 3) {
                        PrintTextUtils.formatLine(printValue2.joinToString(""))
                    } else {
                        printValue2.joinToString("")
                    }
                    list.add(
                        PrintModel(
                            content = content,
                            doubleWidthScale = column.printScaleWidth(),
                            doubleHeightScale = column.printScaleHeight(),
                            alignment = column.printAlignment(),
                            isBold = column.printBold(),
                            width = width2,
                            isStrikethrough = isWithStrikethrough,
                            format = result.arabicOrThaiText,
                            indentCount = column.indent_number ?: 0,
                            bitmapTextSize = column.bitmapPrintTextSize()
                        )
                    )
                    remainValue2 = remainValue2.drop(1)
                }
            }
        }

        // 第三列
        var remainValue3: List<String> = emptyList()
        val printValue3 = mutableListOf<String>()
        if (printColumns.size > 2) {
            val firstColumn = printColumns.first()
            var column = printColumns[2]
            if (!hasTemplateValue(order, listOf(column))) {
                column = padColumn(column, width3, "")
            }
            val result = PrintTextUtils.parsePrintValue(column.printContent(), order)
            val printValue = result.resultString
            if (printValue.isNotEmpty()) {
                // The first two columns' texts, joined and formatted, measured below with the
                // first column's scale.
                val usedText = PrintTextUtils.formatLine(
                    printValue1.joinToString("") + printValue2.joinToString("")
                )
                // With exactly three columns, the third column takes all paper left after the
                // measured first two columns, or after width1 when the second column printed
                // nothing. Example: paper 48 and used text measuring 33 give width3 15. A negative
                // rest keeps the width from columnItemWidth.
                if (printColumns.size == 3) {
                    val restWidth = paperSize - if (printValue2.size != 0) {
                        PrintTextUtils.textWidth(usedText, firstColumn.printMaxScale())
                    } else {
                        width1
                    }
                    if (restWidth >= 0) {
                        width3 = restWidth
                    }
                }
                remainValue3 = if (!result.skipWrap && !isBitmapMode(newPrinterEntity)) {
                    PrintTextUtils.wrapText(printValue, column.printMaxScale(), width3, column.indent_number ?: 0)
                } else {
                    listOf(printValue)
                }
                if (remainValue3.isNotEmpty()) {
                    printValue3.add(remainValue3.first())
                    PrintTextUtils.padToWidth(
                        printValue3, width3, printValue3.joinToString(""),
                        column.printAlignment(), column.printMaxScale()
                    )
                    list.add(
                        PrintModel(
                            content = printValue3.joinToString(""),
                            doubleWidthScale = column.printScaleWidth(),
                            doubleHeightScale = column.printScaleHeight(),
                            alignment = column.printAlignment(),
                            isBold = column.printBold(),
                            width = width3,
                            isStrikethrough = isWithStrikethrough,
                            format = result.arabicOrThaiText,
                            indentCount = column.indent_number ?: 0,
                            bitmapTextSize = column.bitmapPrintTextSize()
                        )
                    )
                    remainValue3 = remainValue3.drop(1)
                }
            }
        }

        // 第四列
        var remainValue4: List<String> = emptyList()
        val printValue4 = mutableListOf<String>()
        // Unlike the first three, the fourth column is neither checked with hasTemplateValue nor
        // swapped for an empty copy.
        if (printColumns.size > 3) {
            val column = printColumns[3]
            val result = PrintTextUtils.parsePrintValue(column.printContent(), order)
            val printValue = result.resultString
            if (printValue.isNotEmpty()) {
                remainValue4 = if (!result.skipWrap && !isBitmapMode(newPrinterEntity)) {
                    PrintTextUtils.wrapText(printValue, column.printMaxScale(), width4, column.indent_number ?: 0)
                } else {
                    listOf(printValue)
                }
                if (remainValue4.isNotEmpty()) {
                    printValue4.add(remainValue4.first())
                    PrintTextUtils.padToWidth(
                        printValue4, width4, printValue4.joinToString(""),
                        column.printAlignment(), column.printMaxScale()
                    )
                    list.add(
                        PrintModel(
                            content = printValue4.joinToString(""),
                            doubleWidthScale = column.printScaleWidth(),
                            doubleHeightScale = column.printScaleHeight(),
                            alignment = column.printAlignment(),
                            isBold = column.printBold(),
                            width = width4,
                            isStrikethrough = isWithStrikethrough,
                            format = result.arabicOrThaiText,
                            indentCount = column.indent_number ?: 0,
                            bitmapTextSize = column.bitmapPrintTextSize()
                        )
                    )
                    remainValue4 = remainValue4.drop(1)
                }
            }
        }

        val result = mutableListOf<PrintModel>()
        // A single column, or a single produced model, is added as is. Otherwise the models become
        // children of one CommonPrintType.Tests parent with width 0, which copies the first
        // child's scales, alignment and bold. With exactly two children the last is forced to
        // right alignment. Several columns producing no model add nothing.
        if (printColumns.size != 1 && list.size != 1) {
            if (list.isNotEmpty()) {
                if (list.size == 2) {
                    list[list.lastIndex].alignment = "right"
                }
                // 多列合并为同一行
                result.add(
                    PrintModel(
                        type = CommonPrintType.Tests,
                        doubleWidthScale = list.first().doubleWidthScale,
                        doubleHeightScale = list.first().doubleHeightScale,
                        alignment = list.first().alignment,
                        isBold = list.first().isBold,
                        width = 0,
                        isStrikethrough = isWithStrikethrough,
                        children = list
                    )
                )
            }
        } else {
            result.addAll(list)
        }

        // 换行后剩余的内容继续按列对齐输出
        if (remainValue1.isNotEmpty() || remainValue2.isNotEmpty() || remainValue3.isNotEmpty()
            || remainValue4.isNotEmpty()
        ) {
            // buildAlignedRows recomputes widths for the same columns and calls buildColumnRows
            // for each later row. A line that still wraps can therefore produce further rows.
            for (model in buildAlignedRows(
                newPrinterEntity, order, printColumns,
                remainValue1, remainValue2, remainValue3, remainValue4
            )) {
                result.add(model)
            }
        }

        return result

    }

    /**
     * Sets the shared layout fields from the column contents, but only when some column has
     * is_priority_change_column set. Otherwise all three fields keep the values from an earlier
     * call. Matching is by substring, so "name", "num", "quantity" and "amount" also match inside
     * longer placeholder names.
     */
    private fun detectColumnLayout(columns: List<PrintColumnModel>) {
        if (columns.isEmpty()) return // 防止空数组报错

        // 找到第一个优先调整的列
        val firstPriorityIndex = columns.indexOfFirst { it.is_priority_change_column }

        if (firstPriorityIndex == -1) return

        // 先重置标志位
        hasDishesCountColumn = false

        // Name followed by quantity, num or amount gives order 0. Quantity or num followed by name
        // gives order 1. Any other pair leaves columnOrder and columnCount as they were.
        if (columns.size == 2) {
            // 两列逻辑
            when {
                (columns[0].content.contains("name") && columns[1].content.contains("quantity")) ||
                        (columns[0].content.contains("name") && columns[1].content.contains("num")) ||
                        (columns[0].content.contains("name") && columns[1].content.contains("amount"))
                    -> {
                    columnOrder = 0
                    columnCount = 2
                }

                (columns[0].content.contains("quantity") && columns[1].content.contains("name")) ||
                        (columns[0].content.contains("num") && columns[1].content.contains("name"))
                    -> {
                    columnOrder = 1
                    columnCount = 2
                }
            }
        }

        // Same matching as two columns except that "amount" is not accepted. The dishes-count
        // check below runs whichever branch matched.
        if (columns.size == 3) {
            // 三列逻辑
            when {
                (columns[0].content.contains("name") && columns[1].content.contains("quantity")) ||
                        (columns[0].content.contains("name") && columns[1].content.contains("num"))
                    -> {
                    columnOrder = 0
                    columnCount = 3
                }

                (columns[0].content.contains("quantity") && columns[1].content.contains("name")) ||
                        (columns[0].content.contains("num") && columns[1].content.contains("name"))
                    -> {
                    columnOrder = 1
                    columnCount = 3
                }
            }

            // 处理 #[num](#{dishes_count}) 的情况
            if (columns[0].content.contains("#[num](#{dishes_count})")) {
                hasDishesCountColumn = true
            }
        }


        // A single priority column resets the layout to order 0 and count 1. columnItemWidth then
        // gives it the full paper width.
        if (columns.size == 1) {
            columnOrder = 0
            columnCount = 1
        }

    }

    /**
     * Returns a right-aligned copy holding the given content, with indent_number set to indent
     * minus the content length and never below 0. The passed model's fields stay unchanged.
     * Example: indent 33 with " " gives 32, and the defaults give empty content with indent 1.
     */
    private fun padColumn(
        columnModel: PrintColumnModel,
        indent: Int = 1,
        content: String = ""
    ): PrintColumnModel {
        val printColumnNew = columnModel.copy()
        printColumnNew.alignment = "right"
        printColumnNew.content = content
        printColumnNew.indent_number = Math.max(indent - content.length, 0)
        return printColumnNew
    }

    /**
     * Returns [first, second, third, fourth] widths after running detectColumnLayout on the
     * columns. It also writes pre_blank_space on the first column. Although public, it changes the
     * object's shared fields.
     */
    fun PrinterEntity.columnItemWidth(
        columns: List<PrintColumnModel>,
        brand: String
    ): List<Int> {
        val paperSize = getMaxPaperWidth(brand)

        // ✅ 动态检测列布局（columnOrder, columnCount, hasDishesCountColumn）
        detectColumnLayout(columns)

        var width1 = paperSize
        var width2 = 0
        var width3 = 0
        var width4 = 0

        if (columns.isNotEmpty()) {
            // The name width is paper / 1.85 when print_width is 0, otherwise paper / 2.15.
            // pre_blank_space is what is left after that width and paper / 3.2. Examples for paper
            // 48: 48 - 25 - 15 = 8, or 48 - 22 - 15 = 11.
            val nameWidth = if (print_width == 0) {
                (paperSize / 1.85).toInt()
            } else {
                (paperSize / 2.15).toInt()
            }
            columns.first().pre_blank_space = paperSize - nameWidth - (paperSize / 3.2).toInt()
        }

        when (columns.size) {
            // ✅ 单列逻辑
            1 -> {
                // A single column keeps the full paper unless columnOrder is still 1 from an
                // earlier layout. For paper 48 and print_width 0, count 2 then gives 33 and 15,
                // count 3 gives 25, 8 and 15, and any other count sets the first width to 0.
                if (columnOrder == 1) {
                    if (columnCount == 2) {
                        width1 = (paperSize / 1.45).toInt()
                        width2 = paperSize - width1
                    } else if (columnCount == 3) {
                        width1 = if (print_width == 0) {
                            (paperSize / 1.85).toInt()
                        } else {
                            (paperSize / 2.15).toInt()
                        }
                        width3 = (paperSize / 3.2).toInt()
                        width2 = paperSize - width1 - width3
                    } else {
                        width1 = 0
                    }
                }
            }

            // ✅ 两列逻辑
            2 -> {
                // The wide side is paper / 1.45. Order 0 puts it first and order 1 second, so
                // paper 48 gives [33, 15] or [15, 33].
                val wideWidth = (paperSize / 1.45).toInt()
                if (columnOrder == 1) {
                    width1 = paperSize - wideWidth
                    width2 = wideWidth
                } else {
                    width1 = wideWidth
                    width2 = paperSize - wideWidth
                }
            }

            // ✅ 三列逻辑
            3 -> {
                // For paper 48 and print_width 0: name 25, third 15, rest 8. Order 0 gives [25, 8,
                // 15], order 1 gives [8, 25, 15], and the dishes-count case shifts this to [12,
                // 21, 15].
                var nameWidth = if (print_width == 0) {
                    (paperSize / 1.85).toInt()
                } else {
                    (paperSize / 2.15).toInt()
                }
                width3 = (paperSize / 3.2).toInt()
                var restWidth = paperSize - nameWidth - width3
                if (columnOrder == 1) {
                    if (hasDishesCountColumn) {
                        restWidth += 4
                        nameWidth -= 4
                    }
                    width1 = restWidth
                    width2 = nameWidth
                } else {
                    width1 = nameWidth
                    width2 = restWidth
                }
            }

            // ✅ 四列逻辑（空列表同样按此计算）
            else -> {
                // For paper 48 and print_width 0: first 21, fourth 12, available 27, second (27 -
                // 12) / 2 = 7, third 8. The third width takes the rounding remainder, so the four
                // widths add up to the paper width.
                width1 = (paperSize / (if (print_width == 0) 2.25 else 2.45)).toInt()
                width4 = (paperSize / 4.0).toInt()
                val availableWidth = paperSize - width1
                width2 = ((availableWidth - width4) / 2.0).toInt()
                width3 = availableWidth - width2 - width4
            }
        }
        return listOf(width1, width2, width3, width4)
    }

    /**
     * 检查模板是否包含需要打印的数据
     */
    private fun hasTemplateValue(order: Map<String, Any>, columns: List<PrintColumnModel>): Boolean {
        if (columns.isNotEmpty()) {
            // The columns' contents are joined into one string and checked once, so the answer
            // covers the columns together, not each one separately. An empty list gives false.
            return PrintTextUtils.fillPlaceholdersCheck(columns.map { it.printContent() }.reduce { acc, s -> acc + s }, order)
        }
        return false
    }

    /**
     * 检查模板是否包含需要打印的数据
     */
    private fun hasPrintableColumns(
        order: Map<String, Any>,
        displayBodys: List<PrintDisplayBodyModel>
    ): Boolean {
        // Collects the columns of every body. Any body of type "image" makes the result true,
        // whatever the placeholder check, which is still computed first.
        val bodyList = mutableListOf<PrintColumnModel>()

        displayBodys.forEach {

            val columns = it.body.columns

            if ((columns?.isNotEmpty()).isTrue()) {
                bodyList.addAll(columns!!)
            }
        }

        val printContentCheck = hasTemplateValue(order, bodyList)


        val imageList = displayBodys.filter {
            it.body.type == "image"
        }

        if (imageList.isNotEmpty()) {
            return true
        }

        return printContentCheck
    }

    /**
     * Any "row" body re-runs hasPrintableColumns on the whole list, so the answer does not depend
     * on which row body triggered it. Other bodies count only when they have a data_key whose
     * order value is a non-empty List or Map. Bodies without a data_key are skipped.
     */
    private fun hasRenderableContent(order: Map<String, Any>, displayBodys: List<PrintDisplayBodyModel>): Boolean {
        var hasContent = false
        for (displayBody in displayBodys) {
            if (displayBody.type == "row") {
                hasContent = hasPrintableColumns(order, displayBodys) || hasContent
            } else {
                val dataKey = displayBody.body.data_key ?: continue
                val value = order[dataKey]
                if ((value is List<*> && value.isNotEmpty()) || (value is Map<*, *> && value.isNotEmpty())) {
                    hasContent = true
                }
            }
        }
        return hasContent
    }

    /**
     * Uses the applied language when one is set, otherwise the app context language, and matches
     * the lowercase code by substring. Any exception counts as Arabic, which switches "universal"
     * printers to bitmap mode.
     */
    private fun isArabicLanguage(): Boolean {
        return try {
            val currentLocale = if (LanguageUtils.isAppliedLanguage()) {
                LanguageUtils.getAppliedLanguage()
            } else {
                LanguageUtils.getAppContextLanguage()
            }
            // 阿拉伯语语言代码为 "ar"
            currentLocale.language.lowercase().contains("ar")
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Same lookup as isArabicLanguage, and a failure here likewise counts as a match.
     */
    private fun isHebrewLanguage(): Boolean {
        return try {
            val currentLocale = if (LanguageUtils.isAppliedLanguage()) {
                LanguageUtils.getAppliedLanguage()
            } else {
                LanguageUtils.getAppContextLanguage()
            }
            // 希伯来语语言代码按 "iw" 判断
            currentLocale.language.lowercase().contains("iw")
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Bitmap mode, which turns off wrapping in buildColumnRows, is on for printer_mode "bitmap".
     * It is also on for a "universal" brand printer while the language checks match Arabic or
     * Hebrew.
     */
    private fun isBitmapMode(newPrinterEntity: PrinterEntity): Boolean {
        return (newPrinterEntity.printer_brand == "universal" && (isHebrewLanguage() || isArabicLanguage())) || newPrinterEntity.printer_mode == "bitmap"
    }

    /**
     * Each blank line is one non-bold space. A count of 0 or below gives an empty list.
     */
    fun buildBlankLines(count: Int): MutableList<PrintModel> {
        val lines = mutableListOf<PrintModel>()
        repeat(count) {
            lines.add(PrintModel(content = " ", isBold = false))
        }
        return lines
    }

    /**
     * Each line is a centered run of '-' as long as the paper width. It also resets columnOrder to
     * 0, so later rows whose columns do not set the layout get name-first order.
     */
    private fun buildDividerLines(newPrinterEntity: PrinterEntity, count: Int): MutableList<PrintModel> {
        columnOrder = 0
        val lines = mutableListOf<PrintModel>()
        repeat(count) {
            lines.add(
                PrintModel(
                    content = "-".repeat(newPrinterEntity.getMaxPaperWidth(newPrinterEntity.printer_brand)),
                    alignment = "center",
                    isBold = false
                )
            )
        }
        return lines
    }

    /**
     * Above a body, dividers come first and then blank lines. addBottomSeparators mirrors this
     * with blank lines first, so the body sits between them.
     */
    private fun addTopSeparators(
        result: MutableList<PrintModel>,
        newPrinterEntity: PrinterEntity,
        displayBody: PrintDisplayBodyModel
    ) {
        result.addAll(buildDividerLines(newPrinterEntity, displayBody.both_ends_extra_content.split_line_above))
        result.addAll(buildBlankLines(displayBody.both_ends_extra_content.blank_line_above))
    }

    private fun addBottomSeparators(
        result: MutableList<PrintModel>,
        newPrinterEntity: PrinterEntity,
        displayBody: PrintDisplayBodyModel
    ) {
        result.addAll(buildBlankLines(displayBody.both_ends_extra_content.blank_line_below))
        result.addAll(buildDividerLines(newPrinterEntity, displayBody.both_ends_extra_content.split_line_below))
    }

    /**
     * Runs on Dispatchers.Default and returns once PrintDispatcher.printModels has returned. It
     * holds the device lock of printer.sn from layout through dispatch, so two calls for the same
     * device do not overlap their dispatch.
     */
    suspend fun printOrder(
        order: Map<String, Any>,
        template: NewReceiptTemplateModel,
        printer: PrinterEntity,
        otherConfig: KitchenSetting?
    ) {
        withContext(Dispatchers.Default) {

            // The log tag embeds the whole order map, the device sn and the current thread id.
            val logTag = "CommonTemplate printOrder---$order-----${printer.sn}--${Thread.currentThread().id}"
            ErrorReporter.report("Print", logTag)

            val lock: ReentrantLock = PrintDispatcher.getDeviceLock(printer.sn)

            try {
                // 🔒 等待获取锁
                lock.lock()

                // 组装打印内容

                val newUnPrintModels = mutableListOf<PrintModel>()

                // This monitor guards the shared layout fields. columnCount and columnOrder are
                // reset here, and all row building runs inside, so concurrent printOrder calls
                // cannot mix their layout state. Printing happens after the monitor is released.
                synchronized(ReceiptLayoutBuilder) {
                val groupOrders = template.template_setting.getPrintDatas(
                    printData = order,
                    kitchenSetting = otherConfig,
                    isDelivery = false,
                    isThirdDelivery = false
                )

                columnCount = 2

                columnOrder = 0

                // Each group from getPrintDatas gets two blank lines first and ends with four
                // blank lines and its own Cut model.
                for (orderMapIndex in groupOrders) {
                    newUnPrintModels.addAll(buildBlankLines(2))
                    template.template_setting.print_modules?.forEach { displayMap ->
                        if (displayMap.status == "on") {
                            displayMap.display_body?.forEach { displayBody ->
                                when (displayBody.id) {
                                    "printer_notes" -> {
                                        // The notes body prints note_content only when
                                        // note_show_enable is true and the content is non-empty.
                                        // It is laid out as a row over a map whose only key is the
                                        // body id. return@forEach then moves on to the next body,
                                        // whether or not a note printed.
                                        val noteContent = if (otherConfig?.note_show_enable.isTrue()) {
                                            otherConfig?.note_content ?: ""
                                        } else {
                                            ""
                                        }

                                        if (noteContent.isNullOrEmpty().not()) {
                                            addTopSeparators(newUnPrintModels, printer, displayBody)
                                            newUnPrintModels.addAll(
                                                buildBodyRows(
                                                    printer,
                                                    mapOf(displayBody.id to noteContent),
                                                    displayBody.body
                                                )
                                            )
                                            addBottomSeparators(newUnPrintModels, printer, displayBody)
                                        }
                                        return@forEach
                                    }

                                    else -> {
                                        // continue below
                                    }
                                }

                                val displayValues = displayMap.display_body ?: emptyList()
                                // hasRenderableContent receives the module's whole display_body
                                // list, so every body in this module passes or fails this check
                                // together. It is re-run for each body with the same result.
                                if (hasRenderableContent(orderMapIndex, displayValues).not()) return@forEach

                                // Body types other than row, list and table produce nothing.
                                // Separators are added only when rows came out.
                                val rows = when (displayBody.type) {
                                    "row" -> buildBodyRows(printer, orderMapIndex, displayBody.body)
                                    "list" -> buildListItems(printer, orderMapIndex, displayBody.body)
                                    "table" -> buildTableItems(printer, orderMapIndex, displayBody.body)
                                    else -> emptyList()
                                }

                                if (rows.isNotEmpty()) {
                                    addTopSeparators(newUnPrintModels, printer, displayBody)
                                    newUnPrintModels.addAll(rows)
                                    addBottomSeparators(newUnPrintModels, printer, displayBody)
                                }
                            }
                        }

                    }

                    newUnPrintModels.addAll(buildBlankLines(4))
                    newUnPrintModels.add(PrintModel(type = CommonPrintType.Cut))

                }
                }

                // 打印机信息
                val printerResolution = printer.printerResolution ?: "180dpi"

                // A manual width is used only when isResolutionManually is true and manuallyWidth
                // is set. Otherwise 0 is passed as paperType. Resolution falls back to "180dpi"
                // when unset.
                val manuallyWidth = if (printer.isResolutionManually.isTrue() && printer.manuallyWidth != null) {
                    printer.manuallyWidth!!
                } else {
                    0
                }

                // 执行打印
                PrintDispatcher.printModels(
                    models = newUnPrintModels,
                    deviceSn = printer.sn,
                    brand = printer.printer_brand,
                    paperSize = printer.print_width,
                    printerResolution = printerResolution,
                    paperType = manuallyWidth
                )

            } finally {
                // 确保即使出现任何异常也会释放锁
                lock.unlock()
            }
        }
    }

    /**
     * A body whose status is neither null nor "on" gives nothing, and only columns with status
     * "on" are used. Image bodies print the first such column's content unparsed. qr_code bodies
     * parse it against the order first. Other types become a column row when hasTemplateValue
     * finds data for the enabled columns.
     */
    private fun buildBodyRows(
        printer: PrinterEntity,
        order: Map<String, Any>,
        body: PrintBodyModel
    ): MutableList<PrintModel> {

        if (body.status != null && body.status != "on") {
            return mutableListOf()
        }

        val result = mutableListOf<PrintModel>()

        if (body.type == "image") {
            body.columns?.filter {
                it.status == "on"
            }?.apply {
                if (this.isNotEmpty()) {
                    result.add(
                        PrintModel(
                            type = CommonPrintType.Image,
                            content = this.first().printContent(),
                            alignment = this.first().printAlignment()
                        )
                    )
                }
            }


        } else if (body.type == "qr_code") {

            body.columns?.filter {
                it.status == "on"
            }?.apply {
                if (this.isNotEmpty()) {
                    // 二维码处理
                    val qrContent = PrintTextUtils.parsePrintValue(
                        this.first().printContent(),
                        order
                    )
                    result.add(
                        PrintModel(
                            type = CommonPrintType.QRCode,
                            content = qrContent.resultString,
                            alignment = this.first().printAlignment(),
                        )
                    )
                }
            }

        } else {
            body.columns?.filter {
                it.status == "on"
            }?.apply {
                if (this.isNullOrEmpty().not() && hasTemplateValue(order, this)) {
                    result.addAll(buildColumnRows(printer, order, this))
                }
            }
        }


        return result
    }

    /**
     * The value under data_key decides the result. A List repeats the body once per element, using
     * that element as the order map. A Map lays the body out once. A missing key or any other type
     * gives nothing. Each List element must be a Map, or the cast throws.
     */
    private fun buildListItems(
        printer: PrinterEntity,
        order: Map<String, Any>,
        body: PrintBodyModel
    ): MutableList<PrintModel> {

        if (body.status != null && body.status != "on") {
            return mutableListOf()
        }

        val result = mutableListOf<PrintModel>()
        when (val value = body.data_key?.let { order[it] }) {
            is List<*> -> {
                @Suppress("UNCHECKED_CAST")
                value.forEach { item ->
                    val rows = buildBodyRows(printer, item as Map<String, Any>, body)
                    if (rows.isNotEmpty()) {
                        result.addAll(rows)
                    }
                }
            }

            is Map<*, *> -> {
                @Suppress("UNCHECKED_CAST")
                val rows = buildBodyRows(printer, value as Map<String, Any>, body)
                if (rows.isNotEmpty()) {
                    result.addAll(rows)
                }
            }
        }
        return result
    }

    /**
     * Header rows come first, followed by one divider only if the header produced rows. Then each
     * element of the data_key list is passed as the order to buildListItems for every sub-body, so
     * a sub-body's data_key is looked up inside that element. A non-List value yields only the
     * header.
     */
    private fun buildTableItems(
        printer: PrinterEntity,
        order: Map<String, Any>,
        bodyModel: PrintBodyModel
    ): MutableList<PrintModel> {

        if (bodyModel.status != null && bodyModel.status != "on") {
            return mutableListOf()
        }

        val result = mutableListOf<PrintModel>()

        bodyModel.header?.let {
            val headerRows = buildBodyRows(printer, order, it)
            if (headerRows.isNotEmpty()) {
                result.addAll(headerRows)
                result.addAll(buildDividerLines(printer, 1))
            }
        }

        when (val tableData = bodyModel.data_key?.let { order[it] }) {
            is List<*> -> {
                @Suppress("UNCHECKED_CAST")
                val list = tableData as List<Map<String, Any>>
                list.forEach { item ->
                    bodyModel.body?.forEach { body ->
                        val rows = buildListItems(printer, item, body)
                        if (rows.isNotEmpty()) {
                            result.addAll(rows)
                            // space_between_items blank lines follow each sub-body that produced
                            // rows, not only the end of each element.
                            if ((bodyModel.space_between_items ?: 0) > 0) {
                                result.addAll(buildBlankLines(bodyModel.space_between_items ?: 0))
                            }
                        }
                    }
                }
            }
        }

        return result
    }

    /**
     * Lays out the wrapped leftovers of buildColumnRows, one row per index up to the longest list.
     * The row's shape is picked by the last non-empty list. A column whose list has run out is
     * replaced by a padColumn filler, and the leftover text goes back through parsePrintValue as
     * template content.
     */
    private fun buildAlignedRows(
        printer: PrinterEntity,
        order: Map<String, Any>,
        columns: List<PrintColumnModel>,
        list1: List<String>,
        list2: List<String>,
        list3: List<String>,
        list4: List<String>
    ): MutableList<PrintModel> {
        val result = mutableListOf<PrintModel>()
        val rowLengths = listOf(list1.size, list2.size, list3.size, list4.size)
        val maxRows = rowLengths.maxOrNull() ?: 0
        // Widths are recomputed for the same columns, which re-runs detectColumnLayout and
        // rewrites pre_blank_space. They are used only to size the fillers below.
        val columnWidths = printer.columnItemWidth(columns, printer.printer_brand)
        val width1 = columnWidths[0]
        val width2 = columnWidths[1]
        val width3 = columnWidths[2]
        val width4 = columnWidths[3]

        for (i in 0 until maxRows) {
            // Only the first list has text here, so list1 has exactly maxRows lines and each row
            // is laid out as a single column.
            if (list2.isEmpty() && list3.isEmpty() && list4.isEmpty()) {
                val col1 = columns[0].copy()
                col1.content = list1[i]
                result.addAll(buildColumnRows(printer, order, listOf(col1)))
            } else if (list3.isEmpty() && list4.isEmpty()) {
                var col1 = columns[0].copy()
                var col2 = columns[1].copy()
                if (list1.size > i) {
                    col1.content = list1[i]
                } else {
                    // The first-column filler is one space with indent width1 - 1, for example 32
                    // when width1 is 33. The last column's filler uses the defaults: empty content
                    // and indent 1.
                    col1 = padColumn(col1, width1, " ")
                }
                if (list2.size > i) {
                    col2.content = list2[i]
                } else {
                    col2 = padColumn(col2)

                }
                result.addAll(buildColumnRows(printer, order, listOf(col1, col2)))
            } else if (list4.isEmpty()) {
                var col1 = columns[0].copy()
                var col2 = columns[1].copy()
                var col3 = columns[2].copy()
                if (list1.size > i) {
                    col1.content = list1[i]
                } else {
                    col1 = padColumn(col1, width1, " ")
                }
                if (list2.size > i) {
                    col2.content = list2[i]
                } else {
                    // A middle column's filler has empty content and its own width as indent, for
                    // example indent 8 for width2 8.
                    col2 = padColumn(col2, width2)

                }
                if (list3.size > i) {
                    col3.content = list3[i]
                } else {
                    col3 = padColumn(col3)
                }
                result.addAll(buildColumnRows(printer, order, listOf(col1, col2, col3)))
            } else {
                var col1 = columns[0].copy()
                var col2 = columns[1].copy()
                var col3 = columns[2].copy()
                var col4 = columns[3].copy()
                if (list1.size > i) {
                    col1.content = list1[i]
                } else {
                    col1 = padColumn(col1, width1, " ")
                }
                if (list2.size > i) {
                    col2.content = list2[i]
                } else {
                    col2 = padColumn(col2, width2)

                }
                if (list3.size > i) {
                    col3.content = list3[i]
                } else {
                    col3 = padColumn(col3, width3)
                }
                if (list4.size > i) {
                    col4.content = list4[i]
                } else {
                    col4 = padColumn(col4)
                }
                result.addAll(buildColumnRows(printer, order, listOf(col1, col2, col3, col4)))
            }
        }

        return result
    }
}
