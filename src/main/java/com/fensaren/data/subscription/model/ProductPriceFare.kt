/*
 * Price amounts for one entry: a currency, current and original integer prices, and a float
 * discount rate.
 */
package com.fensaren.data.subscription.model

data class ProductPriceFare(
    var currency: String = "",
    var current_price: Int = 0,
    var discount_rate: Float = 0F,
    var origin_price: Int = 0,
)
