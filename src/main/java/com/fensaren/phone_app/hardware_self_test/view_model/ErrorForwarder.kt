/*
 * Wraps an exception callback and passes each exception straight through to it.
 */
package com.fensaren.phone_app.hardware_self_test.view_model

internal class ErrorForwarder(
    private val callback: (Exception) -> Unit
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        callback(exception)
    }

}
