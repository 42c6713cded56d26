/*
 * Carries one transaction id under the JSON key trans_TPE_id for Gson.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

data class TransDetailsRequest(
    @SerializedName("trans_TPE_id")
    val transTpeId: String
)
