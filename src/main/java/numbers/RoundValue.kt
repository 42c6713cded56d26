package numbers

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Rounds to the nearest whole number, halves away from zero: 12.5 gives 13.0, -12.5 gives -13.0.
 */
fun Double.roundValue(): Double = BigDecimal.valueOf(this).setScale(0, RoundingMode.HALF_UP).toDouble()
