/*
 * Pairs two strings that Gson maps to and from the JSON keys trans_POS_id and pos_id.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

data class CancelTransactionRequestDetails(
    @SerializedName("trans_POS_id")
    val transPosId: String,
    @SerializedName("pos_id")
    val posId: String,
)
