/*
 * Adapts a per-dish span function to the index-based form, fetching the dish at that index and
 * passing the grid span scope through unchanged.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.fensaren.data.dish.model.DishesModel

class DishesItemSpan(
    private val span: (LazyGridItemSpanScope, DishesModel) -> GridItemSpan,
    private val items: List<DishesModel>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan = span(scope, items[index])
}
