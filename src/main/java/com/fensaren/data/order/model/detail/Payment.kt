/*
 * Pairs an offline and an online payment with a nullable payment method string.
 */
package com.fensaren.data.order.model.detail

data class Payment(
    val offline_payment: OnAndOfflinePayment?,
    val online_payment: OnAndOfflinePayment?,
    val payment_method: String?
)
