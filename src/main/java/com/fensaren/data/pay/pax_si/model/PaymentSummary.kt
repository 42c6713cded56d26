/*
 * Pairs an amount with a count; either may be null when absent.
 */
package com.fensaren.data.pay.pax_si.model

data class PaymentSummary(
    val amount: Int?,
    val count: Int?,
)
