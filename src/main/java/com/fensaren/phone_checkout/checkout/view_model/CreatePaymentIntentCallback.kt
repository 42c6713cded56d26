/*
 * Starts payment-method collection on the terminal for a newly created payment intent.
 */
package com.fensaren.phone_checkout.checkout.view_model

import com.stripe.stripeterminal.external.models.PaymentIntent
import app.stripe.TerminalManager

internal class CreatePaymentIntentCallback(private val terminal: TerminalManager, private val model: CheckoutViewModel) : (PaymentIntent) -> Unit {
    override fun invoke(createPaymentIntent: PaymentIntent) {
        // On success the chain moves on to confirmation, and on error it returns to payment-type
        // selection.
        terminal.collectPaymentMethod(createPaymentIntent, CollectPaymentMethodCallback(terminal, model), CreatePaymentErrorCallback(model))
    }
}
