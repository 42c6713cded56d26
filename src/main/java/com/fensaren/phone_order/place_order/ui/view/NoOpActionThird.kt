/*
 * Singleton no-argument callback whose invocation has no effect at all.
 */
package com.fensaren.phone_order.place_order.ui.view

object NoOpActionThird : () -> Unit {
    override fun invoke() {}
}
