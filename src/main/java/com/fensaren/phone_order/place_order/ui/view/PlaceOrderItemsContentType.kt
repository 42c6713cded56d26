/*
 * Turns a per-dish content type function into an index-based one by looking the dish up in items.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.data.dish.model.DishesModel

class PlaceOrderItemsContentType(
  private val contentType: (DishesModel) -> Any?,
  private val items: List<DishesModel>,
) : (Int) -> Any? {
  override operator fun invoke(index: Int): Any? = contentType(items[index])
}
