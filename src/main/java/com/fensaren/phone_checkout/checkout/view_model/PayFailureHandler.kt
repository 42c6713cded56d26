/*
 * Marks the payment as failed by setting "pay_fail", then reports the held throwable via
 * reportPayError.
 */
package com.fensaren.phone_checkout.checkout.view_model

internal class PayFailureHandler(private val model: CheckoutViewModel, private val e: Throwable) : () -> Unit {
    override fun invoke() {
        model.payStatusState.value = "pay_fail"
        model.reportPayError(e)
    }
}
