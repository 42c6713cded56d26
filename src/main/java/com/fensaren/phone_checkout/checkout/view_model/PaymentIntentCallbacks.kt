package com.fensaren.phone_checkout.checkout.view_model

import androidx.lifecycle.viewModelScope
import cashbox.CashBoxRepository
import com.stripe.stripeterminal.external.models.PaymentIntent
import kotlinx.coroutines.launch

/** A Stripe intent the reader has collected and confirmed: the backend is asked for its result. */
internal class PaymentSuccessCallback(private val repository: CashBoxRepository, private val model: CheckoutViewModel) : (PaymentIntent) -> Unit {
    override fun invoke(paymentIntent: PaymentIntent) {
        model.viewModelScope.launch { model.queryStripePayment(paymentIntent.id) }
    }
}

/** A Stripe card payment that failed or was cancelled on the reader: back to the payment methods. */
internal class PaymentErrorCallback(private val model: CheckoutViewModel) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        model.finishStripePayment()
        model.payStatusState.value = "select_pay_type"
    }
}
