/*
 * Holds the unpaid amount and count of ongoing online orders in one currency.
 */
package com.fensaren.data.report.model

data class OnlineOngoingSummary(
    val currency: String,
    val unpaid_amount: Long,
    val unpaid_order_quantity: Int
)
