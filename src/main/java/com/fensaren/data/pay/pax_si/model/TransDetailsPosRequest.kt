/*
 * Carries one transaction id under the JSON key trans_POS_id for Gson.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

data class TransDetailsPosRequest (
    @SerializedName("trans_POS_id")
    val transPOSId: String
)
