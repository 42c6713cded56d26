/*
 * Summarises completed orders in one currency: paid and refunded amounts and counts, net sales and
 * payable tax, with a required sales breakdown and an optional summary and per-store details.
 */
package com.fensaren.data.report.model

data class InStoreCompletedOrderSummary(
    val currency: String,
    val net_sales_amount: Long,
    val paid_amount: Long,
    val paid_quantity: Int,
    val refunded_amount: Long,
    val refunded_quantity: Int,
    val sales_details: InStoreSalesDetails,
    val sales_summary: SalesSummaryModel?,
    val store_details: List<InStoreStoreDetails>?,
    val payable_tax_total: Long
)
