/*
 * Pairs an amount with its pay_channel; both must be passed, neither may be null, and neither can
 * be reassigned.
 */
package com.fensaren.data.order.model.detail

data class PayInfo(
    val amount: Long,

    val pay_channel: String
)
