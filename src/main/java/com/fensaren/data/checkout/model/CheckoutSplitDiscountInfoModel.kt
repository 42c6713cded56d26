/*
 * Nullable discount amount and two reason fields, each defaulting to a non-null value.
 */
package com.fensaren.data.checkout.model

data class CheckoutSplitDiscountInfoModel(
    val discount_amount: Long? = 0,
    val discount_reason: String? = "",
    val discount_reason_other: String? = ""
)
