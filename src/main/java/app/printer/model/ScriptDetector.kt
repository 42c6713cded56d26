/*
 * Detects Arabic or Thai script by matching Unicode block ranges; print parsing uses it to split
 * such text out.
 */
package app.printer.model

private val arabicPattern = Regex("[\\u0600-\\u06FF\\u0750-\\u077F\\u08A0-\\u08FF\\uFB50-\\uFDFF\\uFE70-\\uFEFF]")

fun String.isArabicOrThai(): Boolean{
    return arabicPattern.containsMatchIn(this) || containsThai(this)
}

fun containsThai(input: String): Boolean {
    val thaiPattern = Regex("[\\u0E00-\\u0E7F]+")
    return thaiPattern.containsMatchIn(input)
}
