/*
 * Looks up the confirmed payment through the view model by the intent's id.
 */
package com.fensaren.phone_checkout.checkout.view_model

import com.stripe.stripeterminal.external.models.PaymentIntent

internal class ConfirmPaymentRunner(private val model: CheckoutViewModel, private val paymentIntent: PaymentIntent) {
    suspend fun run() {
        model.queryStripePayment(paymentIntent.id)
    }
}
