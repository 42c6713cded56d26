/*
 * Holds mutable currency display settings that default to zero decimal places and a comma
 * separator.
 */
package com.fensaren.data.checkout.fee.model

data class CurrencySetting(
    var decimalPlaces: Int = 0,
    var decimal_separator: Char = ','
)
