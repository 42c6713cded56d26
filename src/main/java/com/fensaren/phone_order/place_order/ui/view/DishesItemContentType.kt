/*
 * Adapts a per-dish content-type function into an index-based lookup that reads the dish at that
 * index.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.data.dish.model.DishesModel

class DishesItemContentType(
    private val contentType: (DishesModel) -> Any?,
    private val items: List<DishesModel>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
