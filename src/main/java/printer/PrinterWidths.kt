package printer

/**
 * Printable width in dots by printer resolution: 48 mm of a 58 mm roll and 72 mm of an 80 mm roll,
 * rounded down to whole bytes (8 dots).
 */
object PrinterWidths {
    val paperWidths58mm = mapOf("180dpi" to 336, "203dpi" to 384, "300dpi" to 560)
    val paperWidths80mm = mapOf("180dpi" to 504, "203dpi" to 576, "300dpi" to 848)
}
