/*
 * Reads a money string as a Long built from its digit characters alone, then trims that number by
 * a power of ten; input with no digits gives 0.
 */
package app.payment

import java.math.BigDecimal

object MoneyParser {
    fun parseAmount(money: String, decimalPlaces: Int): Long {
        if (money.isEmpty()) return 0L

        val digitsOnly = buildString {
            for (char in money) {
                if (char.isDigit()) append(char)
            }
        }

        if (digitsOnly.isEmpty()) return 0L

        // Divides away all digits after the first decimalPlaces ones
        val scale = if (decimalPlaces in 0 until digitsOnly.length) {
            // For example, "12.345" with 2 places gives digits 12345 and scale 3, so 12345 /
            // 1000.0 truncates to 12; a negative or too-large decimalPlaces leaves the full
            // number.
            digitsOnly.length - decimalPlaces
        } else 0

        val numberValue = BigDecimal(digitsOnly)
        val divisor = Math.pow(10.0, scale.toDouble())
        return (numberValue.toLong() / divisor).toLong()
    }
}
