package app.printer.model

data class ParsePrintValueModel(
    val resultString: String,
    val arStr: String? = null,
){
    /**
     * True when either resultString or the extracted arStr holds Arabic or Thai text.
     */
    fun hasPrintableContent(): Boolean{
        val includeArStr = resultString.isArabicOrThai() || arStr?.isNotBlank() == true || containsThai(resultString)
        return includeArStr
    }
}
