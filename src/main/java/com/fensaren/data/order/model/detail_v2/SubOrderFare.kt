/*
 * Holds a currency and the receivable total for a sub-order, with an empty currency and a zero
 * total when not set.
 */
package com.fensaren.data.order.model.detail_v2

data class SubOrderFare(
    var currency: String = "",
    var receivable_total: Long = 0
)
