/*
 * Maps a list index to a content type for combo groups, and every valid index yields null.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.data.dish.model.DishComboModel

private class ComboGroupSidebarContentType(
    private val items: List<DishComboModel>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        val item = items[i]
        return null
    }
}
