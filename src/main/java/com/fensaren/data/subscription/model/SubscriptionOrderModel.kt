/*
 * Four required strings for an order; unlike the price models, none has a default.
 */
package com.fensaren.data.subscription.model

data class SubscriptionOrderModel(
    var paymentId: String,
    var returnType: String,
    var returnValue: String,
    var otherValue: String,
)
