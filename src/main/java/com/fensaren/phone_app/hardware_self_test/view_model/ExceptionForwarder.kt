/*
 * Function object that forwards every received exception unchanged to the wrapped callback.
 */
package com.fensaren.phone_app.hardware_self_test.view_model

internal class ExceptionForwarder(
    private val callback: (Exception) -> Unit
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        callback(exception)
    }

}
