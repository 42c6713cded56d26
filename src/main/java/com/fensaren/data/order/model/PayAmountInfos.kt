/*
 * Holds one payment amount and channel as nullable vars that default to zero and an empty string.
 */
package com.fensaren.data.order.model

data class PayAmountInfos(
    var amount: Long? = 0,
    var pay_channel: String? = "",
)
