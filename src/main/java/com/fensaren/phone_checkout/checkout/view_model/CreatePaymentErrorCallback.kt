/*
 * Handles a failed payment-method collection by putting the pay status back to payment-type
 * selection.
 */
package com.fensaren.phone_checkout.checkout.view_model

import com.stripe.stripeterminal.external.models.TerminalErrorCode
import com.stripe.stripeterminal.external.models.TerminalException

internal class CreatePaymentErrorCallback(private val model: CheckoutViewModel) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        // Cancelled or failed, both return to payment type selection
        if (it is TerminalException && it.errorCode == TerminalErrorCode.CANCELED) {
            // Reached only when the exception is a TerminalException whose errorCode is CANCELED.
            model.payStatusState.value = "select_pay_type"
        } else {
            // Reached for any other exception, terminal or not, and the exception itself goes
            // unused.
            model.payStatusState.value = "select_pay_type"
        }
    }
}
