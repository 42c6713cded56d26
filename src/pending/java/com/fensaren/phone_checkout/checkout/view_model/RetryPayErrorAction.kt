package com.fensaren.phone_checkout.checkout.view_model

import logging.EventLogger

/**
 * Logs the error class first. The debit branch updates the pay status and the other re-applies the
 * checkout state, both reselecting the terminal.
 */
fun CheckoutViewModel.retryPayErrorAction(
    throwable: Throwable,
    isDebit: Boolean,
    orderId: String,
): () -> Unit = {
    EventLogger.logEvent(
        "Exception",
        mapOf(
            "func" to "handleRetryPayError",
            "phase" to "Confirm",
            "error" to throwable.javaClass.simpleName,
        ),
        upload = true,
    )
    if (isDebit) {
        updatePayStatus(orderId, retrySelectTerminal = true)
    } else {
        applyCheckoutState(orderId, retrySelectTerminal = true)
    }
}
