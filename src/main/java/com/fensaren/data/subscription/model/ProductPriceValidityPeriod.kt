/*
 * Validity length as a count of a string time unit, plus an auto-renewal flag.
 */
package com.fensaren.data.subscription.model

data class ProductPriceValidityPeriod(
    var is_auto_renewal: Boolean = false,
    var time_unit: String = "",
    var value: Int = 0,
)
