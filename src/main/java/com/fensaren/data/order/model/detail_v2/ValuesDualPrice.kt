/*
 * A required type string paired with two Long amounts, both defaulting to zero.
 */
package com.fensaren.data.order.model.detail_v2

data class ValuesDualPrice(
    val type: String,
    val sale_price: Long = 0L,
    val price_tax: Long = 0L
)
