/*
 * Holds one order-detail report row: nullable quantities, amounts and a time stamp.
 */
package com.fensaren.data.report.model

data class ShopOrderDetailReportItemModel(
    val discount_order_quantity: Int?,
    val discount_sales_amount: Long?,
    val order_amount: Long?,
    val order_quantity: Int?,
    val per_amount: Long?,
    val time_stamp: Long?
)
