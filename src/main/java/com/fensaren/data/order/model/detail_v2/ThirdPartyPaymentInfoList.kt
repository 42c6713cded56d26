/*
 * Holds one payment's channel, amount, time and identifiers; every field has a default, so it can
 * be built with no arguments.
 */
package com.fensaren.data.order.model.detail_v2

data class ThirdPartyPaymentInfoList(
    var deduction_channel: String? = "",
    var pay_amount: Long = 0L,
    var pay_at: Long = 0L,
    var payment_id: String? = "",
    var platform: String? = "",
    var pay_sub_channel: String? = "",
    var payment_form: String? = "",
    var payment_no: String? = ""
)
