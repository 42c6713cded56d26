/*
 * Per-dish price breakdown into price without tax and tax, each with its own discount, all zero by
 * default.
 */
package com.fensaren.data.checkout.fee.model

data class CalcDishModel(
    var price_without_tax: Long = 0,
    var price_without_tax_discount: Long = 0,
    var price_tax: Long = 0,
    var price_tax_discount: Long = 0,
    var quantity: Int = 0,
    var special_discount_name: String = "",
)
