package com.fensaren.phone_app.hardware_self_test.view_model

internal class ReaderDisconnectedCallback(
    private val model: HardwareSelfTestViewModel
) : () -> Unit {
    /**
     * Passed as the disconnectReader success callback; reader search follows the disconnect.
     */
    override fun invoke() {
        model.searchStripeReaders()
    }
}
