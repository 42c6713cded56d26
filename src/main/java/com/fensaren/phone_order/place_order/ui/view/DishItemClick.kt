/*
 * Zero-argument click action that passes its dish to onSelect only when enabled is false.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.data.dish.model.DishesModel

class DishItemClick(
  private val enabled: Boolean,
  private val onSelect: (DishesModel) -> Unit,
  private val dish: DishesModel,
) : () -> Unit {
  override operator fun invoke() {
    if (!enabled) onSelect(dish)
  }
}
