/*
 * A singleton callback that does nothing when invoked and returns Unit.
 */
package com.fensaren.phone_order.place_order.ui.view

internal object ComboEmptyCallback : () -> Unit {
    override fun invoke() = Unit
}
