/*
 * Detail report of shop orders: currency, total amount and quantity, per-order amount, and item
 * rows; items alone is var, so the list can be replaced.
 */
package com.fensaren.data.report.model

const val time_type_day = "day"
const val time_type_hour = "hour"
data class ShopOrderDetailReportModel(
    val currency: String?,
    var items: List<ShopOrderDetailReportItemModel>?,
    val per_order_amount: Long?,
    val time_type: String?,
    val total_amount: Long?,
    val total_quantity: Int?
)
