package com.fensaren.data.order.model.detail_v2

/**
 * Only the exact, case-sensitive "online" picks online_payment; any other method, null included,
 * returns offline_payment.
 */
fun Payment.getPaymentInfo(): PaymentInfo? {
    return if (payment_method == "online") online_payment
    else offline_payment
}
