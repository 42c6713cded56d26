/*
 * Holds a Gson-parsed online payment query result; is_order_finished is a var, so callers can
 * change it after parsing.
 */
package com.fensaren.data.online_pay.model

import com.google.gson.annotations.SerializedName

data class QueryOnlinePayModel(
    @SerializedName("payment_result")
    val paymentResult: String? = "",

    @SerializedName("fail_reason")
    val failReason: String? = "",

    var is_order_finished: Boolean = false,
)
