/*
 * Pairs a currency string with a Long item total and an Int price.
 */
package com.fensaren.data.order.model

data class ItemFareModel(
    val currency: String,
    val item_total: Long,
    val price: Int
)
