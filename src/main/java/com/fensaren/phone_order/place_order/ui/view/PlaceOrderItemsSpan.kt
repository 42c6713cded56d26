/*
 * Adapts a per-dish span function to the lazy grid's (scope, index) form, resolving each index
 * through items.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.fensaren.data.dish.model.DishesModel

class PlaceOrderItemsSpan(
  private val span: (LazyGridItemSpanScope, DishesModel) -> GridItemSpan,
  private val items: List<DishesModel>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
  /**
   * The scope passes through unchanged, and an index past the end of items throws.
   */
  override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
    span(scope, items[index])
}
