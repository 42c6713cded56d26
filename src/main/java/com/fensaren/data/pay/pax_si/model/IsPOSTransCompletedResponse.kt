/*
 * Gson wrapper for the transactions array; the nullable list may be null when the key is missing.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

data class IsPOSTransCompletedResponse(
  @SerializedName("transactions")
  val transactions: List<IsPOSTransCompletedItem>?
)
