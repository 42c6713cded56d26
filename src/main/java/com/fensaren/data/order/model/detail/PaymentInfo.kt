/*
 * Immutable payment record; only payment_method is non-null, and every other field may be null.
 */
package com.fensaren.data.order.model.detail

data class PaymentInfo(
    val pay_amount_infos: List<PayInfo>?,
    val pay_time: Long?,
    val payment_method: String,
    val transaction_fee: Long?,
    val change_amount: Long?,
    val cashier_name: String?
)
