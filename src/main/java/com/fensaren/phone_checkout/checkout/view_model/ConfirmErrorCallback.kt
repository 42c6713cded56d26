/*
 * Any confirmation error is discarded, and the pay status goes back to payment-type selection.
 */
package com.fensaren.phone_checkout.checkout.view_model

internal class ConfirmErrorCallback(private val model: CheckoutViewModel) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        model.payStatusState.value = "select_pay_type"
    }
}
