package ext

/** True only when the value is true; null counts as false. */
fun Boolean?.isTrue(): Boolean = this == true

/** The value, or false when it is null. */
fun Boolean?.orFalse(): Boolean = this ?: false
