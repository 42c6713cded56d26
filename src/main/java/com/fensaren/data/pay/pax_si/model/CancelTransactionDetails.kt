package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

/**
 * DTO for cancel transaction request
 */
data class CancelTransactionDetails(
    @SerializedName("trans_POS_id")
    val transPOSId: String,
    @SerializedName("pos_id")
    val posId: String
)
