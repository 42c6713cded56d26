/*
 * Binds one step index to onSelect, so each click reports it.
 */
package com.fensaren.phone_order.place_order.ui.view

class SidebarSelectAction(
    private val onSelect: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onSelect(index)
    }
}
