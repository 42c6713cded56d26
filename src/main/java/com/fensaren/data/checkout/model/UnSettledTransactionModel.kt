/*
 * Holds one unsettled checkout transaction as nullable server fields and derives a readable
 * payment channel label from them. Four transient fields with defaults carry retry counts and
 * error text beside the data.
 */
package com.fensaren.data.checkout.model

import app.payment.PaymentChannelNames

data class UnSettledTransactionModel(
    val status: String?,
    var amount: Long?,
    var checkout_record_id: String?,
    var checkout_time: Long?,
    var is_settled: Boolean?,
    var payment_id: String?,
    var auth_code: String?,
    val tips: UnEnterTipsItemTipsModel?,
    val pay_channel: String?,
    val external_channel: String?,
    val payment_no: String?,
    val capture_failed_err_code: String?,
    val capture_failed_reason: String?,
    val capture_status: String?,
    val device_id: String?,
    val device_name: String?,
    val device_model: String?,
    val is_bar_tab_pre_auth_transaction: Boolean?,
    val table_num: String?, // Table #
    val pick_up_code: String?, // Pick-up Code
    @Transient var timeoutRetryPostAuthTimes: Int = 0,//超时重试的次数
    @Transient var otherRetryPostAuthTimes: Int = 0,//其他重试的次数
    @Transient var errorCode: String = "",//错误的代码
    @Transient var errorMsg: String = ""//错误的信息

) {

    val payChannelInfo: String get() {
        // A null pay_channel becomes an empty string, so the label lookup below never gets null.
        val ch = pay_channel ?: ""
        // For payments_hub or pax_store with non-blank external_channel "Visa" and payment_no
        // "123", the label is "Visa 123".
        if ((ch == "payments_hub" || ch == "pax_store") && external_channel?.isNotBlank() == true && payment_no?.isNotBlank() == true){
            return "$external_channel $payment_no"
        }
        // Every other channel, or either of those two with a blank detail, falls back to
        // PaymentChannelNames.
        return PaymentChannelNames.channelLabel(ch)
    }
}
