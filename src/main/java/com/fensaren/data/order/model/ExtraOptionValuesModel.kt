/*
 * Holds one chosen extra option value with its price, currency and quantity.
 */
package com.fensaren.data.order.model

data class ExtraOptionValuesModel(
    val id: String,
    val name: String,
    val currency: String,
    val price: Long,
    val quantity: Int,
)
