/*
 * Shared action that does nothing, for callbacks that must be supplied.
 */
package com.fensaren.phone_order.place_order.ui.page

internal object NoOpSheetAction : () -> Unit {
    override fun invoke() {}
}
