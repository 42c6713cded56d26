/*
 * Renders the grid cell at an index by taking that dish and handing the shared SnapshotStateMap of
 * selected dishes and the choose callback to its recomposeDishesItem extension.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.fensaren.data.dish.model.DishesModel

class DishesItemContent(
    private val items: List<DishesModel>,
    private val selectedDishes: SnapshotStateMap<String, Int>,
    private val chooseDishes: (DishesModel) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        val dish = items[index]
        dish.recomposeDishesItem(selectedDishes, chooseDishes)
    }
}
