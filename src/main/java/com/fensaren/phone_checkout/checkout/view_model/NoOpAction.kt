/*
 * A shared do-nothing callback for any place that expects a () -> Unit.
 */
package com.fensaren.phone_checkout.checkout.view_model

object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
