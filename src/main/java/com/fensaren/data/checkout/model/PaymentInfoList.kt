/*
 * Holds one payment's amount together with its channel and payment identifiers, and every property
 * has a default, so an instance can be built with no arguments.
 */
package com.fensaren.data.checkout.model

data class PaymentInfoList(
    var amount: Long = 0L,
    var pay_channel: String = "",
    var pay_sub_channel: String? = "",
    var external_channel: String? = "",
    var external_payment_id: String? = "",
    var payment_form: String? = "",
    var payment_no: String? = "",
)
