/*
 * Renders one grid cell by taking the item at the given index and showing it as a tab bound to a
 * selection callback.
 */
package com.fensaren.phone_common.order.view

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.fensaren.phone_common.order.model.FilterModel

class ItemContent(
    private val items: List<Any>,
    private val onSelected: (Any?) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Every item must be a FilterModel; any other type makes this cast throw.
        val model = items[index] as FilterModel
        TabView(model, FilterSelectAction(onSelected, model))
    }
}
