/*
 * One option value with its currency, Long price and integer quantity.
 */
package com.fensaren.data.delivery.common.model

data class ExtraOptionValues(
    val id: String,
    val name: String,
    val currency: String,
    val price: Long,
    val quantity: Int
)
