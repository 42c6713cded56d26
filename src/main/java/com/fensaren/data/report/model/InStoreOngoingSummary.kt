/*
 * Summarises ongoing in-store orders, with none of its four fields nullable.
 */
package com.fensaren.data.report.model

data class InStoreOngoingSummary(
    val currency: String,
    val split_paid_amount: Long,
    val unpaid_amount: Long,
    val unpaid_order_quantity: Int
)
