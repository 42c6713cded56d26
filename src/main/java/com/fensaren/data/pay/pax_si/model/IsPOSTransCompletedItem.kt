/*
 * One Gson-parsed entry pairing a transaction id with its is_completed flag.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

data class IsPOSTransCompletedItem(
  @SerializedName("is_completed")
  val isCompleted: Boolean,
  @SerializedName("trans_POS_id")
  val transPosId: String
)
