/*
 * Gson body listing transaction ids, serialized as the JSON array trans_POS_ids.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

data class IsPOSTransCompleted(
  @SerializedName("trans_POS_ids")
  val transPosIds: List<String>
)
