/*
 * Price amounts for a dish; the extra-needing total stays a String.
 */
package com.fensaren.data.checkout.model

data class DishFare(
    var extra_needing_total: String = "",
    var origin_total: Long = 0L,
    var price: Long = 0L,
    var sub_total: Long = 0L,
    var currency: String = ""
)
