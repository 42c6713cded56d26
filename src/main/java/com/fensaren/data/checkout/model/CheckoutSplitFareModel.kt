/*
 * Holds split-checkout fare totals; package_fee has no default, so callers must pass it.
 */
package com.fensaren.data.checkout.model

data class CheckoutSplitFareModel(
    val change_total: Long? = 0,
    val pay_total: Long? = 0,
    val round_down_total: Long? = 0,
    val package_fee: Long?,
)
