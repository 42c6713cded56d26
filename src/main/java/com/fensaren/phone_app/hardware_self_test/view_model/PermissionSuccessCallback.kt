package com.fensaren.phone_app.hardware_self_test.view_model

// Callbacks
internal class PermissionSuccessCallback(
    private val model: HardwareSelfTestViewModel
) : () -> Unit {
    /**
     * Passed as the disconnectReader2 success callback; reader search follows the disconnect.
     */
    override fun invoke() {
        model.searchStripeReaders()
    }
}
