/*
 * Handles a successful confirmation, bridging from a plain callback into the view model's
 * coroutine scope.
 */
package com.fensaren.phone_checkout.checkout.view_model

import androidx.lifecycle.viewModelScope
import com.stripe.stripeterminal.external.models.PaymentIntent
import kotlinx.coroutines.launch

internal class ConfirmPaymentIntentCallback(private val model: CheckoutViewModel) : (PaymentIntent) -> Unit {
    override fun invoke(confirmPaymentIntent: PaymentIntent) {
        // Runs after the terminal has confirmed the payment intent
        model.viewModelScope.launch {
            // The suspending lookup runs under viewModelScope, so clearing the view model cancels
            // it.
            ConfirmPaymentRunner(model, confirmPaymentIntent).run()
        }
    }
}
