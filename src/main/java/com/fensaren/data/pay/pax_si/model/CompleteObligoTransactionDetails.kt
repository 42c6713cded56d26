/*
 * Gson model for the request that completes an obligo transaction; each property maps to the
 * snake_case JSON key in its annotation.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

data class CompleteObligoTransactionDetails(
    @SerializedName("trans_TPE_id")
    val transTpeId : String,
    @SerializedName("pos_id")
    val posId : String,
    @SerializedName("amount")
    val amount : Int,
    @SerializedName("currency_code")
    val currencyCode : Int,
    @SerializedName("is_petrol")
    val isPetrol: Boolean,
    @SerializedName("mask_pan")
    val maskPan : Boolean
)
