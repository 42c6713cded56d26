/*
 * One per-shop report row: shop name, order count and amount, all nullable.
 */
package com.fensaren.data.report.model

data class ShopReportItemModel(
    val amount: Long?,
    val order_quantity: Int?,
    val shop_name: String?
)
