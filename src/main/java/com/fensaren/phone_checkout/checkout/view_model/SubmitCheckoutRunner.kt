/*
 * Passes the given map to the repository's checkout and returns its result, with an unchecked cast
 * to String keys.
 */
package com.fensaren.phone_checkout.checkout.view_model

internal class SubmitCheckoutRunner(private val model: CheckoutViewModel, private val map: Map<*, *>) {
    @Suppress("UNCHECKED_CAST")
    suspend fun run() = model.checkoutRepository.checkout(map as Map<String, Any?>)
}
