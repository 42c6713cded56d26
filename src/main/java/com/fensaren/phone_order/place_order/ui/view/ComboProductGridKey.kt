/*
 * Turns a grid index into an item key by fetching the combo product at that index and applying the
 * supplied key function to it.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.data.dish.model.DishComboProductModel

private class ComboProductGridKey(
    private val key: ((DishComboProductModel) -> Any),
    private val items: List<DishComboProductModel>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        val item = items[i]
        return key(item)
    }
}
