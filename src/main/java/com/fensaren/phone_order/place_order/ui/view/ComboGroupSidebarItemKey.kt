/*
 * Builds a key for each index by passing the index and the combo group at that index to the
 * supplied key function.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.data.dish.model.DishComboModel

private class ComboGroupSidebarItemKey(
    private val key: ((index: Int,DishComboModel) -> Any),
    private val items: List<DishComboModel>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(i,items[i])
    }
}
