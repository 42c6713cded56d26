package text

/**
 * A text counts as valid when it holds something other than blanks; null, "" and "  " do not.
 */
fun String?.isValid(): Boolean = !isNullOrBlank()
