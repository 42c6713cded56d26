/*
 * Pairs a nullable Long amount with a nullable reason string; either may be absent.
 */
package com.fensaren.data.order.model.detail

data class DiscountInfo(
    val discount_amount: Long?,
    val discount_reason: String?
)
