/*
 * Represents the outcome of forwarding one stored offline payment: a created PaymentIntent, a
 * TerminalException or a CancellationException, each paired with the request that produced it.
 */
package com.stripe.offlinemode.models

import com.stripe.proto.model.rest.PaymentIntent
import com.stripe.stripeterminal.external.models.TerminalException

import java.util.concurrent.CancellationException

/**
 * Each case overrides request, so callers can read the original request from any outcome without
 * checking which case it is.
 */
internal sealed class ForwardOfflinePaymentResponse(
    open val request: ForwardOfflinePaymentRequest
) {
    data class Success(
        val paymentIntent: PaymentIntent,
        override val request: ForwardOfflinePaymentRequest
    ) : ForwardOfflinePaymentResponse(request)

    data class Failure(
        val error: TerminalException,
        override val request: ForwardOfflinePaymentRequest
    ) : ForwardOfflinePaymentResponse(request)

    data class Cancel(
        val exception: CancellationException,
        override val request: ForwardOfflinePaymentRequest,
    ) : ForwardOfflinePaymentResponse(request)
}
