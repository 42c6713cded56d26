package numbers

import java.math.BigDecimal
import java.math.RoundingMode

object NumberUtils {
    /** Rounds half up to two decimal places: 10.456 -> 10.46, 10.0 -> 10.0. */
    fun round(value: Float): Double =
        BigDecimal(value.toString()).setScale(2, RoundingMode.HALF_UP).toDouble()
}
