/*
 * A shared no-op callback for places that require a () -> Unit.
 */
package com.fensaren.phone_order.place_order.ui.view

internal object ComboEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
