/*
 * Holds order, product and purchase-token strings, plus a payment id that defaults to null.
 */
package com.fensaren.phone_common.subscription.model

data class HandleInterruptedPurchasedModel(
    val orderId:String,
    val productId:String,
    val purchaseToken:String,
    val paymentId: String? = null
)
