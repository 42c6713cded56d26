/*
 * Carries the details of one completed payment as a single immutable-by-default value, filled
 * either directly through the primary constructor or from a terminal's own field names through the
 * secondary constructor. That second path renames each terminal field onto a property, for example
 * created_time to payTime and payment_terminal_sn to externalPaymentId. It writes terminal_id into
 * both deviceId and terminalID, and response_code into authCode. It always starts isClosed as
 * false. Only payTime and isClosed are var, so they alone can change after construction.
 */
package com.fensaren.phone_checkout.checkout.model

import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel

/**
 * Only the first seven properties are required; every later one has a default, so callers supply
 * just what their payment source reports. Most of those defaults are empty strings, while
 * externalPayStatus and paxEcrPayingModel default to null. The tip is held twice, as the text
 * tipAmount and the number tipAmountLong, and the two are not kept in step. Equality, hashCode and
 * copy cover every primary-constructor property, including the mutable payTime and isClosed.
 */
data class PaymentSuccessDialogTipsModel(
    val amount: Long,
    val payMethod: String,
    val payChannel: String,
    val terminalInvoiceNumber: String,
    var payTime: String,
    val transactionNumber: String,
    var isClosed: Boolean,
    val cardNo: String = "",
    val authCode: String = "",
    val checkoutRecordId: String = "",
    val deviceId: String = "",
    val deviceName: String = "",
    val externalPaymentId: String = "",
    val externalPaymentId2: String = "",
    val externalPaymentId3: String? = "",
    val paymentForm: String = "",
    val isBarTabPreAuthTransaction: Boolean = false,
    val currency: String = "",
    val paymentNo: String = "",
    val paymentId: String = "",
    val edcType: String = "",
    val entryMethod: String = "", // 刷卡方式
    val transactionTime: Long = 0L, // 交易时间
    val terminalID: String = "", // 终端ID
    val rrn: String = "", // 调阅编号
    val tipAmount:String = "",
    val tipAmountLong:Long = 0,
    val childPayChannel: String? = "",
    val externalPayStatus: String? = null,
    val paxEcrPayingModel:PaxEcrPayingModel? = null
) {
    /**
     * The success of a card payment as a terminal reports it (tap to pay): the paid amount, the
     * card and the terminal's ids, under the terminal's own names.
     */
    constructor(
        paid_price: Long, currency: String, card_company: String, invoice_id: String, created_time: String,
        batch_id: String, is_refund: Boolean, terminal_id: String, terminal_name: String,
        payment_terminal_sn: String, payment_iot_sn: String, payment_type: String, pos_sn: String,
        card_no: String, card_holder: String, transaction_time: Long, response_code: String,
        response_message: String, transaction_type: String, transaction_method: String, ip_address: String,
        rrn: String, order_json: PaxEcrPayingModel, tip_amount: String, tip: Long, payment_submit_method: String,
    ) : this(
        amount = paid_price, payMethod = payment_type, payChannel = card_company,
        terminalInvoiceNumber = invoice_id, payTime = created_time, transactionNumber = batch_id,
        isClosed = false, cardNo = card_no, authCode = response_code, deviceId = terminal_id,
        deviceName = terminal_name, externalPaymentId = payment_terminal_sn, externalPaymentId2 = payment_iot_sn,
        paymentForm = payment_submit_method, currency = currency, entryMethod = transaction_method,
        transactionTime = transaction_time, terminalID = terminal_id, rrn = rrn, tipAmount = tip_amount,
        tipAmountLong = tip, childPayChannel = transaction_type, paxEcrPayingModel = order_json,
    )
}
