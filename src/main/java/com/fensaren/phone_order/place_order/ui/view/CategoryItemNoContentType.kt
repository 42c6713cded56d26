/*
 * Gives an index-based content type that is always null, so all category rows share one type.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.data.dish.model.DishesCategory

class CategoryItemNoContentType(
    private val items: List<DishesCategory>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
