/*
 * Gson body that carries trans_TPE_id for cancelling an obligo transaction.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

data class CancelObligoTransactionDetails(
    @SerializedName("trans_TPE_id")
    val transTpeId: String
)
