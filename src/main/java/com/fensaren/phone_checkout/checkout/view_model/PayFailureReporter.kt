/*
 * Sets the status to "pay_fail" and after that forwards the stored throwable to reportPayError.
 */
package com.fensaren.phone_checkout.checkout.view_model

internal class PayFailureReporter(private val model: CheckoutViewModel, private val e: Throwable) : () -> Unit {
    override fun invoke() {
        model.payStatusState.value = "pay_fail"
        model.reportPayError(e)
    }
}
