/*
 * Binds a sidebar index to a selection callback and passes it on when invoked.
 */
package com.fensaren.phone_order.place_order.ui.view

internal class ComboGroupSidebarSelectAction(
    private val onSelect: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onSelect(index)
    }
}
