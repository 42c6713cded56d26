/*
 * Renders a list of PrintModel entries into one printer byte stream. Text rows and tables are laid
 * out as views in a ReceiptBuilder, and each image, QR code or cut first flushes the pending rows
 * as a rendered chunk, so the output keeps the models' order. Tables of the same type with the
 * same column count (more than two) share column widths taken from their widest cell texts. When
 * reversed is set, alignments swap left and right, and table columns are mirrored.
 */
package app.receipt

import android.graphics.Paint
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.collection.ArrayMap
import app.bitmap.ImageBinarizer
import app.printer.EscPosCommandBuilder
import app.printer.PrinterCommands
import app.printer.model.PrintModel
import app.printer.model.encodeQRCode
import app.printer.model.toImageBytes
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.project_common.new_printer.VerticalScaleTextView
import printer.ReceiptBuilder

object ReceiptBitmapRenderer {

    fun toPrintBytes(
        models: List<PrintModel>,
        printWidth: Int,
        reversed: Boolean,
        printerResolution: String,
        referenceWidth: Int
    ): ByteArray {
        val imageBytes = mutableListOf<ByteArray>()
        // tempTextView is never added to the layout; it is only passed to measureTextWidth so
        // every width is measured with the same text settings.
        val receiptBuilder = ReceiptBuilder(printWidth, printerResolution, referenceWidth)
        val tempTextView = receiptBuilder.createTextView("")

        val combinedModels = models.map { m ->
            Pair(m, m.models.joinToString { resolveText(it.content.trim(), it) })
        }
        // Only tables with more than two columns are grouped; tables with up to two columns are
        // measured later from their own cells.
        val modelsWithExtraColumns = combinedModels
            .filter { it.first.type === CommonPrintType.Tests && it.first.models.size > 2 }
        // Widest text of each column, per column count
        val modelsByColSize = ArrayMap<Int, List<String>>()
        // Grouping by column count means, for example, that every three-column table uses the same
        // widest texts, so their columns line up across the receipt.
        modelsWithExtraColumns
            .map { it.first }
            .groupBy { it.models.size }
            .forEach { (colSize, group) ->
                modelsByColSize[colSize] = group.widestColumnTexts(receiptBuilder, tempTextView)
            }

        for (model in models) {
            when (model.type) {
                CommonPrintType.Test -> {
                    val text = if (model.graphContentTrim) model.content.trim() else model.content
                    when {
                        text.isBlank() -> receiptBuilder.addEmptyLine()
                        text.contains("---------") && text.lines().size == 1 -> receiptBuilder.addDashedLine()
                        // A multi-line text containing a dash run becomes a dashed line with its
                        // text, with every '-' removed, including any inside the words.
                        text.contains("---------") && text.lines().size != 1 -> receiptBuilder.addDashedLineWithText(
                            text.replace(
                                "-",
                                ""
                            )
                        )

                        else -> {
                            val alignment = if (reversed) {
                                model.reversedAlignmentOf()
                            } else {
                                model.alignmentOf()
                            }

                            val layout = receiptBuilder.addColumns(1, listOf(alignment)).first()
                            // The scale is the reference width over the printer's dot width, so a
                            // reference of 384 on a 576-dot printer gives about 0.67; a zero
                            // reference keeps size 1.0 and avoids dividing.
                            val scaleFactor = if (referenceWidth != 0) {
                                referenceWidth.toDouble() / receiptBuilder.resolveDotWidth(
                                    printWidth,
                                    printerResolution
                                )
                            } else {
                                1.0
                            }
                            addTextViews(receiptBuilder, layout, text, model, reversed, scaleFactor)
                        }
                    }
                }

                CommonPrintType.Tests -> {
                    // maxWidth is the width of all cells joined with joinToString's ", "
                    // separator, and each column below is its own width divided by it, times 10.
                    val maxWidth = if (model.models.size > 2) {
                        val commonWidth = modelsByColSize[model.models.size]
                        val commonWidthText = commonWidth?.joinToString { it.trim() }
                        if (commonWidth.isNullOrEmpty()) {
                            // No matching model found - fallback to current model's content
                            receiptBuilder.measureTextWidth(
                                tempTextView,
                                model.models.joinToString { resolveText(it.content.trim(), it) }
                            )
                        } else {
                            receiptBuilder.measureTextWidth(
                                tempTextView,
                                commonWidthText ?: ""
                            )
                        }
                    } else {
                        // Tables with up to two columns are measured by their own content
                        receiptBuilder.measureTextWidth(
                            tempTextView,
                            model.models.joinToString { resolveText(it.content.trim(), it) }
                        )
                    }

                    // Each pair holds a column's text and its share of 10 units.
                    val contentMap = if (model.models.size > 2) {
                        val commonWidth = modelsByColSize[model.models.size] ?: emptyList()
                        if (commonWidth.isNotEmpty()) {
                            commonWidth.map {
                                val content = it.trim()
                                Pair(
                                    content,
                                    (receiptBuilder.measureTextWidth(
                                        tempTextView,
                                        content
                                    ) / maxWidth * 10)
                                )
                            }
                        } else {
                            model.models.map { content ->
                                val text = resolveText(content.content, content)
                                Pair(
                                    text,
                                    receiptBuilder.measureTextWidth(
                                        tempTextView,
                                        text
                                    ) / maxWidth * 10
                                )
                            }

                        }
                    } else {
                        // Tables with up to two columns are measured by their own content
                        model.models.map { content ->
                            val text = resolveText(content.content, content)
                            Pair(
                                text,
                                receiptBuilder.measureTextWidth(tempTextView, text) / maxWidth * 10
                            )
                        }
                    }

                    val originalCols = contentMap.map { it.second.toDouble() }.toMutableList()

                    // The separators are part of maxWidth, so the shares sum to less than 10; the
                    // missing part goes to the last column, or to the first when reversed. Shares
                    // 2.8, 4.6 and 1.9 sum to 9.3, so the last becomes 2.6.
                    if (originalCols.isNotEmpty()) {
                        val totalWidth = originalCols.sum()
                        val diff = 10 - totalWidth
                        val lastIndex = if (reversed) {
                            0
                        } else {
                            originalCols.lastIndex
                        }
                        originalCols[lastIndex] += diff
                    }

                    // actualSum is taken after the top-up, so it is normally 10.
                    val actualSum = originalCols.sum()
                    // In tables with one or two columns, a column under one unit is raised to 1.0
                    // so it stays visible.
                    if (originalCols.size <= 2) {
                        for (i in originalCols.indices) {
                            if (originalCols[i] < 1) {
                                originalCols[i] = 1.0
                            }
                        }
                    }
                    val newActualSum = originalCols.sum()
                    val extra = newActualSum - actualSum
                    // The added amount is taken back from the widest column to keep the total.
                    // Shares 0.5 and 9.5 become 1.0 and 9.5, then 1.0 and 9.0.
                    if (extra != 0.0) {
                        val largestIndex = originalCols.indexOf(originalCols.max())
                        originalCols[largestIndex] = originalCols[largestIndex] - extra
                    }

                    // Now apply optional reversing depending on [reversed]
                    val sizes = model.models.size
                    val alignments = model.models.map { it.alignmentOf() }
                    // Only the widths are mirrored here; the alignment list keeps the models'
                    // order.
                    val widths = if (reversed) {
                        originalCols.reversed()
                    } else {
                        originalCols
                    }

                    val layout = receiptBuilder.addColumns(sizes, alignments, widths)
                    model.models.forEachIndexed { index, content ->
                        val text = content.content.trim()
                        // A blank cell adds no view, leaving its column empty.
                        if (text.isNotBlank()) {
                            // When reversed, cell i goes to the mirrored column, matching the
                            // reversed width list.
                            val finalIndex = if (reversed) {
                                model.models.size - 1 - index
                            } else {
                                index
                            }
                            val column = layout[finalIndex]
                            val scaleFactor = if (referenceWidth != 0) {
                                referenceWidth.toDouble() / receiptBuilder.resolveDotWidth(
                                    printWidth,
                                    printerResolution
                                )
                            } else {
                                1.0
                            }
                            addTextViews(
                                receiptBuilder,
                                column,
                                text,
                                content,
                                reversed,
                                scaleFactor
                            )
                        }
                    }
                }

                CommonPrintType.Image -> {
                    when (model.align) {
                        "center" -> {
                            imageBytes += byteArrayOf()
                        }

                        "right" -> {
                            imageBytes += byteArrayOf()
                        }

                        else -> {
                            imageBytes += byteArrayOf()
                        }
                    }
                    // Pending text rows are rendered first, so they print above the image.
                    receiptBuilder.renderAndClear()?.let(imageBytes::add)
                    model.toImageBytes()?.let(imageBytes::add)
                }

                CommonPrintType.QRCode -> {
                    when (model.align) {
                        "center" -> {
                            imageBytes += byteArrayOf()
                        }

                        "right" -> {
                            imageBytes += byteArrayOf()
                        }

                        else -> {
                            imageBytes += byteArrayOf()
                        }
                    }
                    // Pending rows are flushed before the QR code for the same reason.
                    receiptBuilder.renderAndClear()?.let(imageBytes::add)
                    imageBytes += model.encodeQRCode()
                }

                CommonPrintType.Cut -> {
                    // The cut comes after all rows added so far, so no text is left below the cut.
                    receiptBuilder.renderAndClear()?.let(imageBytes::add)
                    EscPosCommandBuilder.buildDensityCommand(100)
                    imageBytes += PrinterCommands.buildCutCommand()
                }

                else -> {}
            }
        }
        // Rows added after the last image, QR code or cut are rendered here; without this,
        // trailing text would be lost.
        if (receiptBuilder.rootView.childCount > 0) {
            receiptBuilder.renderAndClear()?.let(imageBytes::add)
        }

        // The chunks are joined in the order they were added.
        return ImageBinarizer.concat(imageBytes.toTypedArray())
    }

    /**
     * For each column index, the text with the greatest measured width among the models is kept.
     * Expects a non-empty list whose models all have the same column count, which grouping by size
     * provides; on a tie the first text stays, since the test is strictly greater.
     */
    private fun List<PrintModel>.widestColumnTexts(
        receiptBuilder: ReceiptBuilder,
        tempTextView: VerticalScaleTextView
    ): List<String> {
        val columnCount = this[0].models.size
        // A column where every text measures zero keeps the empty string.
        val statText = MutableList(columnCount) { "" }
        val statWidth = MutableList(columnCount) { 0f }
        forEach { printModel ->
            val models = printModel.models
            (models.indices).forEach { i ->
                val cont = resolveText(models[i].content.trim(), models[i])
                val width = receiptBuilder.measureTextWidth(tempTextView, cont)
                if (width > statWidth[i]) {
                    statWidth[i] = width
                    statText[i] = cont
                }
            }
        }
        return statText
    }

    /**
     * Any align value other than "center" or "right", including null, falls back to left.
     */
    private fun PrintModel.alignmentOf() = when (align) {
        "center" -> Gravity.CENTER_HORIZONTAL
        "right" -> Gravity.RIGHT
        else -> Gravity.LEFT
    }

    /**
     * Left and right swap for right-to-left layout; center stays centered.
     */
    private fun PrintModel.reversedAlignmentOf() = when (align) {
        "center" -> Gravity.CENTER_HORIZONTAL
        "right" -> Gravity.LEFT
        else -> Gravity.RIGHT
    }

    /**
     * Text is split on the `a_t` marker. Each segment holding `a_i` is replaced by the model's
     * arStr, or dropped when that is null, and other segments are trimmed and joined with no
     * space. For example, "Total`a_t``a_i`" gives "Total" followed by arStr.
     */
    private fun resolveText(text: String, model: PrintModel): String {
        return if (text.contains("`a_t`")) {
            val substring = text.split("`a_t`")
            val buf = StringBuilder()
            for (ss in substring) {
                // Blank pieces from leading, trailing or repeated markers are skipped.
                if (ss.isBlank()) continue
                if (ss.contains("`a_i`")) {
                    val arContent = model.arStr
                    if (arContent != null) {
                        buf.append(arContent)
                    }
                } else {
                    buf.append(ss.trim())
                }
            }
            buf.toString().trim()
        } else {
            text.trim()
        }
    }

    /**
     * Uses the same marker split as resolveText, but each segment becomes its own TextView in
     * parent, in segment order, rather than one joined string. Segments are trimmed only when
     * graphContentTrim is set.
     */
    private fun addTextViews(
        receiptBuilder: ReceiptBuilder,
        parent: LinearLayout,
        text: String,
        model: PrintModel,
        reversed: Boolean,
        scaleFactor: Double
    ) {
        if (text.contains("`a_t`")) {
            val split = text.split("`a_t`")
            for (s in split) {
                if (s.isBlank()) continue
                if (s.contains("`a_i`")) {
                    val arContent = model.arStr
                    if (arContent != null) {
                        val textView =
                            buildTextView(
                                receiptBuilder,
                                if (model.graphContentTrim) arContent.trim() else arContent,
                                model,
                                reversed,
                                scaleFactor
                            )
                        parent.addView(textView)
                    }
                } else {
                    val textView =
                        buildTextView(
                            receiptBuilder,
                            if (model.graphContentTrim) s.trim() else s,
                            model,
                            reversed,
                            scaleFactor
                        )

                    parent.addView(textView)
                }
            }
        } else {
            // Text without markers becomes a single view, used as given.
            val textView = buildTextView(receiptBuilder, text, model, reversed, scaleFactor)
            parent.addView(textView)
        }
    }

    private fun buildTextView(
        receiptBuilder: ReceiptBuilder,
        text: String,
        model: PrintModel,
        reversed: Boolean,
        scaleFactor: Double
    ): TextView {
        // Text is never scaled below 60 %
        val scale = if (scaleFactor < 0.6) 0.6 else scaleFactor
        // The size is truncated to a whole number: size 24 at scale 0.5 is raised to 0.6, gives
        // 14.4 and becomes 14.
        val textView = receiptBuilder.createTextView(
            text,
            size = (model.graphPrintTextSize * scale).toInt().toFloat()
        )
        // The view's own gravity matches the column's alignment, so text inside a wide column is
        // placed the same way.
        textView.gravity = if (reversed) {
            model.reversedAlignmentOf()
        } else {
            model.alignmentOf()
        }
        if (model.strikeThrough) {
            // The strike-through flag is added to the existing paint flags, keeping the others.
            textView.paintFlags = textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        return textView
    }
}
