/*
 * Pairs a currency with a receivable total; either may be null.
 */
package com.fensaren.data.order.model.detail

data class SubOrderFare(
    val currency: String?,
    val receivable_total: Long?
)
