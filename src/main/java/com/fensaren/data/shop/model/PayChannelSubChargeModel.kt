/*
 * Pairs a sub-charge name with its rate, both as nullable strings.
 */
package com.fensaren.data.shop.model

data class PayChannelSubChargeModel(
    val rate : String? = "",
    val name : String? = ""
)
