package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

/**
 * DTO for cancel obligo transaction response
 */
data class CancelObligoTransactionDetailsResponse(
    @SerializedName("result_code")
    val resultCode: Int,
    @SerializedName("result_msg")
    val resultMsg: String?
)
