/*
 * Pairs a discount amount with a separate tax discount amount.
 */
package com.fensaren.data.checkout.fee.model

data class CalcDiscountAmountResult(
    var discount: Long,
    var taxDicountAmount: Long
)
