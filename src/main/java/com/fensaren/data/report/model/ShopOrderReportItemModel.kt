/*
 * One time-stamped report row with an order count and amount, every field nullable.
 */
package com.fensaren.data.report.model

data class ShopOrderReportItemModel(
    val time_stamp: Long?,
    val order_quantity: Int?,
    val order_amount: Long?, // 营业总金额(线上支付金额+线下支付金额)
)
