/*
 * Wraps a reader callback as its own function object, forwarding each Stripe Reader to it
 * unchanged.
 */
package com.fensaren.phone_app.hardware_self_test.view_model

import com.stripe.stripeterminal.external.models.Reader

internal class ReaderCallbackWrapper(
    private val callback: (Reader) -> Unit
) : (Reader) -> Unit {
    override fun invoke(reader: Reader) {
        callback(reader)
    }

}
