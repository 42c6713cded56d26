/*
 * Forwards each discovered list of Stripe readers, unchanged and in order, to the wrapped
 * callback.
 */
package com.fensaren.phone_app.hardware_self_test.view_model

import com.stripe.stripeterminal.external.models.Reader

internal class ReaderListForwarder(
    private val callback: (List<Reader>) -> Unit
) : (List<Reader>) -> Unit {
    override fun invoke(readerList: List<Reader>) {
        callback(readerList)
    }

}
