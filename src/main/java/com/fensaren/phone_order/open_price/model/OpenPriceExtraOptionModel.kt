/*
 * Immutable pairing of an extra option's name with its Long price.
 */
package com.fensaren.phone_order.open_price.model

data class OpenPriceExtraOptionModel(
    val name: String, val price: Long
)
