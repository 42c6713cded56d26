/*
 * Holds pre-tax and after-tax prices as Long and string values, tagged by a type string.
 */
package com.fensaren.data.dish.model

data class PriceInfoModel(
    var price_after_tax: Long = 0,
    var price_pre_tax: Long = 0,
    var price_pre_tax_hp: String = "",
    var price_after_tax_hp: String = "",
    val type: String = ""
)
