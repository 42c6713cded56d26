/*
 * Loads the given order through the view model's loadOrder.
 */
package com.fensaren.phone_checkout.checkout.view_model

suspend fun CheckoutViewModel.loadOrderForPayment(orderId: String) {
    loadOrder(orderId)
}
