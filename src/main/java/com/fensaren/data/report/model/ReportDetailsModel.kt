/*
 * Data holder for one dated report row with paid and refunded amounts and counts, plus a per-order
 * amount; every field is nullable.
 */
package com.fensaren.data.report.model

data class ReportDetailsModel(
    val currency: String?,
    val date: String?,
    val paid_amount: Long?,
    val paid_quantity: Int?,
    val per_order_amount: Long?,
    val refunded_amount: Long?,
    val refunded_quantity: Int?
)
