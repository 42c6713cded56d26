/*
 * Starts payment confirmation once the terminal hands back the intent from payment-method
 * collection.
 */
package com.fensaren.phone_checkout.checkout.view_model

import com.stripe.stripeterminal.external.models.PaymentIntent
import app.stripe.TerminalManager

internal class CollectPaymentMethodCallback(private val terminal: TerminalManager, private val model: CheckoutViewModel) : (PaymentIntent) -> Unit {
    override fun invoke(collectPaymentMethodPaymentIntent: PaymentIntent) {
        // Both follow-up callbacks share this view model, so the results end up in its state.
        terminal.confirmPaymentIntent(collectPaymentMethodPaymentIntent, ConfirmPaymentIntentCallback(model), ConfirmErrorCallback(model))
    }
}
