/*
 * Empty no-argument callback object; calling it changes no state.
 */
package com.fensaren.phone_order.place_order.ui.view

object NoOpActionFourth : () -> Unit {
    override fun invoke() {}
}
