/*
 * Mutable discount record whose two Long amounts default to zero and whose reason texts default to
 * empty.
 */
package com.fensaren.data.checkout.model

data class DiscountInfo(
    var discount_amount: Long = 0L,
    var discount_total: Long = 0L,
    var discount_reason: String = "",
    var discount_reason_other: String? = ""
)
