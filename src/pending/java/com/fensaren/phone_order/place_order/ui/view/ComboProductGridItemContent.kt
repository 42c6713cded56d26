/*
 * Builds one cell of a combo product grid. It reads the combo state and the selection maps for the
 * product, works out the counts and the selected and full flags, and passes them to
 * comboProductCard with new add, toggle and remove actions. The actions capture this composition's
 * isFull and defaultCount, so they act on the values shown when the cell was drawn.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import app.dish.combo.ComboCounts
import combo.getDisplayName
import combo.isPizza
import combo.isSelectable
import com.fensaren.data.dish.model.DishComboModel
import com.fensaren.data.dish.model.DishComboProductModel
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import ext.isTrue

internal class ComboProductGridItemContent(
    private val items: List<DishComboProductModel>,
    private val group: DishComboModel,
    private val viewModel: PlaceOrderViewModel,
    private val groupSelectedCount: Int,
    private val height: Float
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val product = items[index]
        val selectAll = isSelectable(product, group)
        val defaultCount = viewModel.comboState().selectedSizeCounts(group.id, product)?.sumOf { it.toInt() } ?: 0
        val defaultQuantity = if (group.group_type == 0) product.quantity else null
        val fullySelected = viewModel.comboState().selectionKey(group.id, product)
        // A product counts as selected when any key in selectedItems or selectedSizes contains its
        // selection key followed by an underscore; for example, key K matches an entry K_2.
        val isSelected = viewModel.selectedItems().keys.any { entry ->
            entry.contains(fullySelected + "_")
        } || viewModel.selectedSizes().keys.any { entry ->
            entry.contains(fullySelected + "_")
        }
        // Holds for a pizza in a type 1 group without allow_repeat_select whose countOf is zero or
        // less; it only makes isFull true together with a positive defaultCount.
        val pizzaBlocked = isPizza(product) && group.group_type == 1 &&
            !group.allow_repeat_select.isTrue() &&
            viewModel.comboState().countOf(group, product) <= 0
        // A single-choice group is full once its maximum count is reached
        val isFull = (group.group_type == 1 && groupSelectedCount >= ComboCounts.getMaxCount(group)) ||
            (pizzaBlocked && defaultCount > 0)
        val displayName = getDisplayName(product, group)
        val priceLabel = viewModel.comboState().priceLabel(group, product)
        // A selectable product in a type 0 group shows its fixed quantity; any other product shows
        // the summed size counts.
        val count = if (group.group_type == 0 && selectAll) product.quantity else defaultCount
        val isAll = group.group_type == 0
        val allowRepeat = group.group_type == 1 && group.allow_repeat_select.isTrue()
        comboProductCard(
            height,
            product,
            displayName,
            priceLabel,
            count,
            defaultQuantity,
            allowRepeat,
            isAll,
            selectAll,
            isSelected,
            isFull,
            viewModel,
            ComboProductAddAction(isFull, defaultCount, group, product, viewModel),
            ComboProductToggleAction(isFull, viewModel, group, product),
            ComboProductRemoveAction(viewModel, group, product)
        )
    }
}
