/*
 * Summarizes paid and refunded online orders with counts; only the tax total and store list are
 * nullable.
 */
package com.fensaren.data.report.model

data class OnlineCompletedOrderSummary(
    val currency: String,
    val payable_tax_total: Long?,
    val net_sales_amount: Long,
    val paid_amount: Long,
    val paid_quantity: Int,
    val refunded_amount: Long,
    val refunded_quantity: Int,
    val sales_details: OnlineSalesDetails,
    val store_details: List<OnlineStoreDetails>?
)
