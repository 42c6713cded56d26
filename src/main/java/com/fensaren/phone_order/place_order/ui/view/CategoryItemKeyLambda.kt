/*
 * Adapts a key function over index and category into an index-only key lookup.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.data.dish.model.DishesCategory

class CategoryItemKeyLambda(
    private val key: (Int, DishesCategory) -> Any,
    private val items: List<DishesCategory>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
