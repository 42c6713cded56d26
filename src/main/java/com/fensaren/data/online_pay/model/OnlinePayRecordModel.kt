/*
 * One online payment record whose property names match its JSON keys directly, without
 * annotations.
 */
package com.fensaren.data.online_pay.model

data class OnlinePayRecordModel(
    var payment_amount: Long? = 0L,
    var payment_at: Long? = 0L,
    var payment_id: String? = "",
    var refer_order_id: String? = "",
)
