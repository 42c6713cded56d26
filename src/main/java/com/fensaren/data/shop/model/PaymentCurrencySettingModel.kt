package com.fensaren.data.shop.model

/**
 * Mutable currency settings: every field is a var with a default, so it can be built without
 * arguments and filled in afterwards.
 */
data class PaymentCurrencySettingModel(
    var currency: String = "",
    var decimal_places: Int = 0,
    var decimal_separator: String = "",
    var thousand_separator: String = ""
)
