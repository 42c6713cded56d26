/*
 * Do-nothing singleton for parameters requiring a no-argument action.
 */
package com.fensaren.phone_order.place_order.ui.view

object NoOpActionAlt : () -> Unit {
    override fun invoke() {}
}
