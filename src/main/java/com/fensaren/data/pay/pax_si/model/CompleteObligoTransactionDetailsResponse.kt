/*
 * Gson model of the completion reply: a required integer result code, plus an optional message and
 * optional merchant and customer receipt lists.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

data class CompleteObligoTransactionDetailsResponse(
    @SerializedName("result_code")
    val resultCode: Int,
    @SerializedName("result_msg")
    val resultMsg: String?,
    @SerializedName("merchant_receipt")
    val merchantReceipt: List<ReceiptEntry>?,
    @SerializedName("customer_receipt")
    val customerReceipt: List<ReceiptEntry>?
)
