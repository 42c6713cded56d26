/*
 * Gson body holding a single transaction id, written under key trans_TPE_id.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

data class GetTransDetails(
  @SerializedName("trans_TPE_id")
  val transTpeId: String
)
