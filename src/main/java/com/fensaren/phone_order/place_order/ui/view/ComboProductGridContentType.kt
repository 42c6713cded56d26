/*
 * Turns a grid index into a content type by fetching the combo product at that index and passing
 * it to the supplied function. An index outside the list throws.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.data.dish.model.DishComboProductModel

private class ComboProductGridContentType(
    private val contentType: (DishComboProductModel) -> Any?,
    private val items: List<DishComboProductModel>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        val item = items[i]
        return contentType(item)
    }
}
