/*
 * Groups a dish's price amounts as Long values with their currency, plus optional tax details.
 */
package com.fensaren.data.order.model.detail_v2

/**
 * Amounts default to zero, but the tax fields default to null when unset.
 */
data class DishesFare (
    var currency: String = "",
    var discount_total: Long = 0,
    var item_sale_price: Long = 0,
    var origin_sale_price: Long = 0,
    var sale_price: Long = 0,
    var sub_total: Long = 0,
    var weight_sale_price: Long = 0,
    val item_price_tax:Long? = null,
    val tax: TaxModel? = null,
    val is_inclusive_tax:Boolean? = null,
    val is_tax_free:Boolean? = null,
)
