/*
 * When a reader disconnect fails, the Stripe reader search is restarted anyway, the same as after
 * a successful disconnect.
 */
package com.fensaren.phone_app.hardware_self_test.view_model

internal class ReaderDisconnectFailedCallback(
    private val model: HardwareSelfTestViewModel
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        model.searchStripeReaders()
    }
}
