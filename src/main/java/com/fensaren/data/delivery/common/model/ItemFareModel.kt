/*
 * Holds one item's currency, item total and unit price, each mapped from a snake_case JSON key.
 */
package com.fensaren.data.delivery.common.model

import com.google.gson.annotations.SerializedName

data class ItemFareModel(
    @SerializedName("currency")
    val currency: String,

    @SerializedName("item_total")
    val itemTotal: Long,

    @SerializedName("price")
    val price: Long
)
