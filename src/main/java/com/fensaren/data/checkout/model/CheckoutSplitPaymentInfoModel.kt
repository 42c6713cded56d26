/*
 * Describes one split-checkout payment: amount, method strings, and optional commission and cash
 * discount.
 */
package com.fensaren.data.checkout.model

data class CheckoutSplitPaymentInfoModel(
    val amount: Long? = 0,
    val enum: String? = "",
    val method_enum: String? = "",
    val commission_fee_model: CommissionFeeModel? = null,
    val cash_price_discount_amount: Long? = null,
)
