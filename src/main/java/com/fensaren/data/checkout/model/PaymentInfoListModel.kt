/*
 * Payment entry with a nullable amount and a pay channel, mapped by Gson.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

data class PaymentInfoListModel(
    val amount: Long? = 0,
    @SerializedName("pay_channel")
    val payChannel: String? = ""
)
