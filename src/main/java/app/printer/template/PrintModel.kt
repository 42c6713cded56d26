package app.printer.template

import app.printer.model.CommonPrintModel
import com.fensaren.data.printer.common_template.CommonPrintType

/**
 * The receipt template layout (ReceiptLayoutBuilder) names the fields of a print block
 * (CommonPrintModel) by these names: doubleWidthScale/doubleHeightScale for the scales,
 * alignment, isBold, width for the row weight, format for the Arabic or Thai text of the line
 * (arStr), children for the blocks of a Tests row.
 */
fun PrintModel(
    type: CommonPrintType = CommonPrintType.Test,
    content: String = "",
    doubleWidthScale: Int = 0,
    doubleHeightScale: Int = 0,
    alignment: String = "left",
    isBold: Boolean = false,
    width: Int = 0,
    isStrikethrough: Boolean = false,
    format: String? = null,
    indentCount: Int = 0,
    bitmapTextSize: Float = 24f,
    children: List<CommonPrintModel> = emptyList(),
): CommonPrintModel = CommonPrintModel(
    type = type, content = content, scaleWidth = doubleWidthScale, scaleHeight = doubleHeightScale,
    align = alignment, bold = isBold, rowWeight = width, strikeThrough = isStrikethrough, models = children,
    arStr = format, indentNumber = indentCount, graphPrintTextSize = bitmapTextSize,
)

