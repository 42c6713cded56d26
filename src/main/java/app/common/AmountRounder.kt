/*
 * Works out an amount to take off an order, either a fixed number from `value` or a percentage of
 * `amount`. `computeAmount` picks the case from `takenType`. `roundAmount` then cuts the result to
 * the step named by `roundUnit`. `scaleRatio` does the floor, ceil or half-up rounding. Amounts go
 * in and come out in hundredths: they are divided by 100 first and multiplied back at the end.
 */
package app.common

import java.math.BigDecimal

/**
 *金额处理（抹零）
 */
object AmountRounder {
    /**
     * For "fixed_amount", `value` must be a whole number or `toLong` throws. Any `takenType` not
     * listed yields 0.
     */
    fun computeAmount(takenType: String, roundUnit: String, value: String, amount: Long): Long {
        return when (takenType) {
            "fixed_amount" -> return value.toLong()
            "order_amount_ratio_floor",
            "order_amount_ratio_ceil",
            "order_amount_ratio_round" -> {
                roundAmount(takenType, roundUnit, value, amount)
            }
            else -> 0L
        }
    }
    fun roundAmount(takenType: String, roundUnit: String, value: String, amount: Long): Long {
        // `ratio` is `amount`/100 times `value`/100, with `value` read as a Float first. For
        // example, amount 12345 and value "10" give 123.45 × 0.1 = 12.345.
        val ratio = (BigDecimal.valueOf(amount).divide(BigDecimal.valueOf(100)).multiply(BigDecimal(value.toFloat().toString()).divide(BigDecimal.valueOf(100))))
        when (roundUnit) {
            //百分位
            "percentile" -> {
                return (scaleRatio(takenType, ratio.multiply(BigDecimal.valueOf(100)))).longValueExact()
            }
            //十分位
            "tenths" -> {
                // Scales to tenths before rounding and back after. With ratio 12.345 and floor:
                // 123.45 → 123 → 12.3 → 1230.
                return (scaleRatio(takenType, ratio.multiply(BigDecimal.valueOf(10))).divide(BigDecimal.valueOf(10)).multiply(BigDecimal.valueOf(100))).longValueExact()
            }
            //个位
            "units" -> {
                return (scaleRatio(takenType, ratio).multiply(BigDecimal.valueOf(100))).longValueExact()
            }
            //十位
            "tens" -> {
                return (scaleRatio(takenType, ratio.divide(BigDecimal.valueOf(10))).multiply(BigDecimal.valueOf(1000))).longValueExact()
            }
            //百位
            "hundreds" -> {
                return (scaleRatio(takenType, ratio.divide(BigDecimal.valueOf(100))).multiply(BigDecimal.valueOf(10000))).longValueExact()
            }
            //千位
            "thousands" -> {
                return (scaleRatio(takenType, ratio.divide(BigDecimal.valueOf(1000))).multiply(BigDecimal.valueOf(100000))).longValueExact()
            }
            //舍去5分
            "five_percent" -> {
                // Rounds to steps of 0.05. With 12.345 and floor: 12.345/0.05 = 246.9 → 246 →
                // 12.30 → 1230.
                return (scaleRatio(takenType, ratio.divide(BigDecimal(0.05.toString())))
                        .multiply(BigDecimal(0.05.toString()))
                        .multiply(BigDecimal.valueOf(100)))
                    .longValueExact()
            }
            //舍去5百
            "five_hundred" -> {
                return (scaleRatio(takenType, ratio.divide(BigDecimal.valueOf(500))).multiply(BigDecimal.valueOf(50000))).longValueExact()
            }
        }
        // An unknown `roundUnit` gives no reduction.
        return 0
    }
    fun scaleRatio(takenType: String, decimal: BigDecimal): BigDecimal {
        // `ROUND_DOWN` truncates toward zero, so "floor" matches a true floor only for
        // non-negative values. Other types give 0.
        return when (takenType) {
            "order_amount_ratio_round" -> decimal.setScale(0, BigDecimal.ROUND_HALF_UP)
            "order_amount_ratio_floor" -> decimal.setScale(0, BigDecimal.ROUND_DOWN)
            "order_amount_ratio_ceil" -> decimal.setScale(0, BigDecimal.ROUND_CEILING)
            else -> BigDecimal.valueOf(0)
        }
    }
}
