package app.printer.model

/**
 * The receipt template layout (ReceiptLayoutBuilder) calls the text helpers of PrintTextUtils.kt
 * through this object.
 */
object PrintTextUtils {
    fun parsePrintValue(content: String, data: Map<String, Any?>): ParsePrintValueModel = content.parsePrintValue(data)

    fun fillPlaceholdersCheck(content: String, data: Map<String, Any?>): Boolean = content.hasFilledPlaceholders(data)

    fun textWidth(text: String, bold: Boolean): Int = text.textWidth(bold)

    fun wrapText(text: String, bold: Boolean, maxWidth: Int, indent: Int): List<String> = text.wrapText(bold, maxWidth, indent)

    fun padToWidth(parts: MutableList<String>, max: Int, origin: String, align: String, bold: Boolean) =
        parts.padToWidth(max, origin, align, bold)

    /** The columns joined so far, without the padding after them. */
    fun formatLine(text: String): String = text.trimTrailingWhitespace()
}

/** Arabic or Thai text is laid out by the bitmap pipeline, so it is not wrapped by width. */
val ParsePrintValueModel.skipWrap: Boolean get() = hasArabicOrThai()

/** The Arabic or Thai text taken out of the line (arStr), which the bitmap pipeline prints in place. */
val ParsePrintValueModel.arabicOrThaiText: String? get() = arStr
