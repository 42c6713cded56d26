/*
 * A shared no-op callback for places that require a completion action.
 */
package com.fensaren.phone_app.hardware_self_test.view_model

internal object EmptyAction : () -> Unit {
    override fun invoke() {}
}
