/*
 * Gson-mapped result of a direct payment attempt.
 */
package com.fensaren.data.online_pay.model

import com.google.gson.annotations.SerializedName

/**
 * Unlike the nullable strings, is_order_finished is non-null and defaults to false when its key is
 * absent.
 */
data class PaymentDirectResultModel(
    @SerializedName("payment_status")
    val paymentStatus: String? = "",
    @SerializedName("fail_reason")
    val failReason: String? = "",
    var is_order_finished: Boolean = false
)
