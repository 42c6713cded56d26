package app.text

/**
 * Lays out receipt text in fixed columns of a line lineWidth half-width cells wide; a CJK or
 * full-width character takes two cells.
 */
class ReceiptTextFormatter(private val lineWidth: Int) {

    /** Cells the text takes on the printed line. */
    fun textWidth(text: String): Int = text.sumOf { if (isWide(it)) 2.toInt() else 1.toInt() }

    /** Spaces filling a column of width cells after used cells; none when used fills it. */
    fun padding(width: Int, used: Int): String = " ".repeat((width - used).coerceAtLeast(0))

    /** left at the start and right at the end of one line; one space between when they do not fit. */
    fun joinLeftRight(left: String, right: String): String {
        val gap = lineWidth - textWidth(left) - textWidth(right)
        return left + " ".repeat(gap.coerceAtLeast(1)) + right
    }

    private fun isWide(c: Char): Boolean =
        c in '\u1100'..'\u115F' || c in '\u2E80'..'\uA4CF' || c in '\uAC00'..'\uD7A3' ||
            c in '\uF900'..'\uFAFF' || c in '\uFE30'..'\uFE4F' || c in '\uFF00'..'\uFF60' || c in '\uFFE0'..'\uFFE6'
}
