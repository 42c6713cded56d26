/*
 * Adapts a category into a no-argument click callback that passes its id to selectCategory.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.data.dish.model.DishesCategory

class CategoryClickHandler(
    private val selectCategory: (String) -> Unit,
    private val category: DishesCategory
) : () -> Unit {
    override fun invoke() {
        selectCategory(category.id)
    }
}
