/*
 * Immutable payment record: a Long amount and a required channel, while the external, sub-channel,
 * form and number fields may be null.
 */
package com.fensaren.data.order.model.detail_v2

data class PayInfo(
    val amount: Long,
    val pay_channel: String,
    val external_channel: String?,
    val external_payment_id: String?,
    val pay_sub_channel: String?,
    val payment_form: String?,
    val payment_no: String?,
)
