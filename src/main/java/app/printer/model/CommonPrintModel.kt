/*
 * Holds one receipt block for the print builders: its type, text or image content, alignment,
 * scale and bold style, and, for the Tests type, the child blocks in models.
 */
package app.printer.model

import com.fensaren.data.printer.common_template.CommonPrintType

/** The print dispatcher and layout builders name a receipt block PrintModel. */
typealias PrintModel = CommonPrintModel

data class CommonPrintModel(
    val type: CommonPrintType = CommonPrintType.Test,
    val content: String = "",
    val scaleWidth: Int = 0,
    val scaleHeight: Int = 0,
    var align: String = "left",
    val bold: Boolean = false,
    val rowWeight: Int = 0,
    val strikeThrough: Boolean = false,
    val models: List<CommonPrintModel> = emptyList(),
    var arStr: String? = null,
    var indentNumber: Int = 0,
    val graphPrintTextSize: Float = 24f,
    var graphContentTrim: Boolean = true,
)
