/*
 * Holds the amount and percent for one payment channel. The two snake_case properties need no
 * SerializedName because their names already match the JSON keys.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

data class PayAmountInfo(
    val amount: Long = 0L,
    @SerializedName("pay_channel")
    val payChannel: String = "",
    val pay_sub_channel: String? = "",
    val payment_form: String? = "",
    val percent: Float = 0F,
)
