/*
 * Loads checkout data by passing the table number straight to loadOrder.
 */
package com.fensaren.phone_checkout.checkout.view_model

suspend fun CheckoutViewModel.loadShopData(tableNumber: String) {
    loadOrder(tableNumber)
}
