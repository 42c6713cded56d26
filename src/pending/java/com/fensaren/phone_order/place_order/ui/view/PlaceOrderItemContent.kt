/*
 * Composable grid item renderer: for a given index it passes recomposeDishesItem the dish from
 * items, the view model's dishItemState, and a DishSelectHandler built from the view model and
 * selectDishes.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

class PlaceOrderItemContent(
  private val items: List<DishesModel>,
  private val viewModel: PlaceOrderViewModel,
  private val selectDishes: () -> Unit,
) {
  @Composable
  operator fun invoke(scope: LazyGridItemScope, index: Int) {
    // A new DishSelectHandler is created on every invocation.
    recomposeDishesItem(
      items[index],
      viewModel.dishItemState,
      DishSelectHandler(viewModel, selectDishes)
    )
  }
}
