/*
 * Holds an order's payment method name with optional offline and online payment details.
 */
package com.fensaren.data.order.model.detail_v2

data class Payment(
    var payment_method: String = "",
    var offline_payment: PaymentInfo? = null,
    var online_payment: PaymentInfo? = null,
)
