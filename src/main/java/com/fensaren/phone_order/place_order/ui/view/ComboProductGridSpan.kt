/*
 * Adapts a span function that takes a product into the index-based form a lazy grid's span lambda
 * expects. It looks up the combo product at the index and forwards it, with the grid's span scope,
 * to the supplied function, so the caller can size cells by product rather than by position.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.fensaren.data.dish.model.DishComboProductModel

private class ComboProductGridSpan(
    private val span: (LazyGridItemSpanScope, DishComboProductModel) -> GridItemSpan,
    private val items: List<DishComboProductModel>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan {
        val item = items[i]
        return span(scope, item)
    }
}
