/*
 * Immutable value holding a currency code with its decimal-place count and decimal and thousand
 * separator strings.
 */
package com.fensaren.data.shop.model

data class CurrencySettingModel(
    val currency: String,
    val decimal_places: Int,
    val decimal_separator: String,
    val thousand_separator: String
)
