package com.fensaren.phone_checkout.checkout.view_model

internal class SubmitCheckoutRunner(private val model: CheckoutViewModel, private val map: Map<*, *>) {
    /**
     * The map is passed through unchanged, and the repository's result is returned.
     */
    suspend fun run() = model.checkoutRepository.submitCheckout(map)
}
