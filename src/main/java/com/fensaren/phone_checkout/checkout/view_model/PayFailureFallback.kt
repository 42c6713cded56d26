/*
 * Sets the pay status to "pay_fail" first, then passes the captured error to reportPayError.
 */
package com.fensaren.phone_checkout.checkout.view_model

internal class PayFailureFallback(private val model: CheckoutViewModel, private val e: Throwable) : () -> Unit {
    override fun invoke() {
        model.payStatusState.value = "pay_fail"
        model.reportPayError(e)
    }
}
