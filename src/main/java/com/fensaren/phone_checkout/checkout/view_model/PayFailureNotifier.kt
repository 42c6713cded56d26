/*
 * Changes the pay status to "pay_fail", then hands the captured exception to the view model's
 * error reporting.
 */
package com.fensaren.phone_checkout.checkout.view_model

internal class PayFailureNotifier(private val model: CheckoutViewModel, private val e: Throwable) : () -> Unit {
    override fun invoke() {
        model.payStatusState.value = "pay_fail"
        model.reportPayError(e)
    }
}
