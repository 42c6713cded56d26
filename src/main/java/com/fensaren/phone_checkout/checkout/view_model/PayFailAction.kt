/*
 * Returns a callback that sets the pay status to pay_fail.
 */
package com.fensaren.phone_checkout.checkout.view_model

fun CheckoutViewModel.payFailAction(): () -> Unit = { payStatusState.value = "pay_fail" }
