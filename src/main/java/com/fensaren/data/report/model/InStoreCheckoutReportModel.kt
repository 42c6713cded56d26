/*
 * Groups sale lines and refund lines with the report totals; both lists and every total may be
 * null.
 */
package com.fensaren.data.report.model

data class InStoreCheckoutReportModel(
    val items: List<InStoreCheckoutReportItemModel>?,
    val refund_items: List<InStoreCheckoutReportItemModel>?,
    val net_sales_total: Long?,
    val receive_total: Long?,
    val refund_total: Long?,
    val payable_tax_total: Long?
)
