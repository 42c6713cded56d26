/*
 * Names a special discount and its amount as a Long, which is zero when not set.
 */
package com.fensaren.data.order.model.detail_v2

data class SpecialDiscount(
    var name: String = "",
    var amount: Long = 0
)
