/*
 * Holds one payment's amount and channel; Gson reads the pay_channel key into payChannel.
 */
package com.fensaren.data.order.model

import com.google.gson.annotations.SerializedName

data class PayInfo(
    @SerializedName("amount")
    val amount: Long,
    @SerializedName("pay_channel")
    val payChannel: String
)
