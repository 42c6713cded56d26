/*
 * Gson request body for starting an obligo transaction; amount and currency_code are sent as plain
 * integers with no scaling.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

data class StartObligoTransactionDetails(
    @SerializedName("pos_id")
    val posId: String,

    @SerializedName("amount")
    val amount: Int,

    @SerializedName("currency_code")
    val currencyCode: Int,

    @SerializedName("is_petrol")
    val isPetrol: Boolean,

    @SerializedName("mask_pan")
    val maskPan: Boolean
)
