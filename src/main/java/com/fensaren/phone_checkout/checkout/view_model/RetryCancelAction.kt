/*
 * Builds the retry dialog's cancel callback. It uploads an exception event with phase Cancel and
 * the error's class name, then cancels the payment.
 */
package com.fensaren.phone_checkout.checkout.view_model

import app.log.ErrorReporter

fun CheckoutViewModel.retryCancelAction(throwable: Throwable): () -> Unit = {
    ErrorReporter.logEvent(
        "Exception",
        mapOf(
            "func" to "handleRetryPayError",
            "phase" to "Cancel",
            "error" to throwable.javaClass.simpleName,
        ),
        upload = true,
    )
    cancelPayment()
}
