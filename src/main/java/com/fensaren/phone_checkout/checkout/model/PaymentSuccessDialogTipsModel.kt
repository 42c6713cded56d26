package com.fensaren.phone_checkout.checkout.model

import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel

/**
 * payTime and isClosed are the only mutable fields, and data class equals and hashCode include
 * them, so changing either after the model is used as a map key breaks lookup. Optional fields
 * mostly default to empty strings.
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
)
