// Stand-in for the Cylalix/TianYu smart-POS SDK: one text element of a print job.
package com.cylalix.smartpos.tysmartposapi.modules.printer

class PrintElement @JvmOverloads constructor(var text: String = "", private var align: Int = 1) {
    private var bold = false
    private var italic = false
    private var strikeout = false
    private var underline = false
    private var textSize = 24

    fun setAlign(align: Int) { this.align = align }
    fun setBold(bold: Boolean) { this.bold = bold }
    fun setItalic(italic: Boolean) { this.italic = italic }
    fun setStrikeout(strikeout: Boolean) { this.strikeout = strikeout }
    fun setUnderline(underline: Boolean) { this.underline = underline }
    fun setTextSize(size: Int) { textSize = size }
}
