/*
 * Holds one payment record. It has no Gson annotations, and every field is nullable, so any of
 * them may be absent.
 */
package com.fensaren.data.delivery.common.model

data class PaymentModel(
    val platform: String?,
    val platform_trade_id: String?,
    val amount: Long?,
    val external_channel: String?,
    val method: String?,
    val oms_payment_id: String?,
    val pay_status: String?,
    val transaction_fee: Int?
)
