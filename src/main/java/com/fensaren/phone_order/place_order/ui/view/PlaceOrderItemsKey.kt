/*
 * Turns a per-dish key function into an index-based one; an index outside items makes the lookup
 * throw.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.data.dish.model.DishesModel

class PlaceOrderItemsKey(
  private val key: (DishesModel) -> Any,
  private val items: List<DishesModel>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
