/*
 * Builds the retry dialog's confirm callback. It uploads an event with phase Confirm and the
 * error's class name, then retries with terminal reselection.
 */
package com.fensaren.phone_checkout.checkout.view_model

import app.log.ErrorReporter

fun CheckoutViewModel.retryPayErrorAction(
    throwable: Throwable,
    isDebit: Boolean,
    orderId: String,
): () -> Unit = {
    ErrorReporter.logEvent(
        "Exception",
        mapOf(
            "func" to "handleRetryPayError",
            "phase" to "Confirm",
            "error" to throwable.javaClass.simpleName,
        ),
        upload = true,
    )
    if (isDebit) {
        // The debit path refreshes the order's pay status instead of starting a new terminal
        // payment.
        updatePayStatus(orderId, retrySelectTerminal = true)
    } else {
        startTerminalPayment(orderId, retrySelectTerminal = true)
    }
}
