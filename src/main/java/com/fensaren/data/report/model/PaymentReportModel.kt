/*
 * Declares channel and pay-type string constants beside a nullable payment-totals model whose
 * receive_items list holds ReceiveItemModel entries.
 */
package com.fensaren.data.report.model

const val payment_report_channel_cash = "cash"

const val payment_report_pay_type_cashier = "cashier"

const val payment_report_pay_type_online = "online"

data class PaymentReportModel (
    val actual_receive_total : Long?,
    val change_total : Long?,
    val currency : String?,
    val delivery_refund_total : Long?,
    val receive_items : List<ReceiveItemModel>?,
    val refund_total : Long?,
)
