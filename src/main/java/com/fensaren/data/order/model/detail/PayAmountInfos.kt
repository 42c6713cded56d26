/*
 * Groups one payment's amount, channels, form and identifiers; only amount and pay_channel are
 * mutable, nullable and defaulted, so every other field must be passed.
 */
package com.fensaren.data.order.model.detail

data class PayAmountInfos(
    var amount: Long? = 0L,
    var pay_channel: String? = "",
    val pay_sub_channel: String?,
    val payment_form: String?,
    val payment_no: String?,
    val external_channel: String?,
    val external_payment_id: String?
)
