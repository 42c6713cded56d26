package com.fensaren.phone_order.place_order.ui.view

/**
 * Pizza step sidebar click action.
 * @property onSelect: (index: Int) -> Unit
 * @property index: Int
 */
internal class PizzaStepSidebarAction(
    private val onSelect: (index: Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        // The index is fixed at construction, so each sidebar entry passes its own position.
        onSelect(index)
    }
}
