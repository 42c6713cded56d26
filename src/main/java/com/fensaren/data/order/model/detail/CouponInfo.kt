/*
 * Carries two nullable string lists; either list may be null rather than empty.
 */
package com.fensaren.data.order.model.detail

data class CouponInfo(
    val gifts_contents: List<String>?,
    val user_coupon_ids: List<String>?
)
