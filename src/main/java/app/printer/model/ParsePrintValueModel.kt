/*
 * Holds a filled print string plus any Arabic or Thai text separated from it.
 */
package app.printer.model

data class ParsePrintValueModel(
    val resultString: String,
    val arStr: String? = null,
){
    fun hasArabicOrThai(): Boolean{
        return resultString.isArabicOrThai() || arStr?.isNotBlank() == true || containsThai(resultString)
    }
}
