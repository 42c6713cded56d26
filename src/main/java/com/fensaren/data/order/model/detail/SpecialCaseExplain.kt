/*
 * Groups an order's nullable cancel, delivery-failure and refund reasons with its canceler.
 */
package com.fensaren.data.order.model.detail

data class SpecialCaseExplain(
    val cancel_reason: String?,
    val canceler: String?,
    val indelivery_fail_reason: String?,
    val refund_reason: String?
)
