/*
 * Holds paid and refunded totals, a per-order amount and detail rows; any field may be null.
 */
package com.fensaren.data.report.model

data class InStoreOrderDetailModel(
    val currency: String?,
    val paid_amount: Long?,
    val paid_quantity: Int?,
    val per_order_amount: Long?,
    val refunded_amount: Long?,
    val refunded_quantity: Int?,
    val report_details: List<ReportDetailsModel>?
)
