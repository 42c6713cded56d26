/*
 * Handles the add button of a combo product card. It either raises a count or selects the product
 * in the view model's combo state.
 */
package com.fensaren.phone_order.place_order.ui.view

import app.dish.combo.ComboCounts
import combo.isPizza
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.dish.model.DishComboModel
import com.fensaren.data.dish.model.DishComboProductModel
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import math.MathExt

internal class ComboProductAddAction(
    private val isFull: Boolean,
    private val selectedCount: Int,
    private val group: DishComboModel,
    private val product: DishComboProductModel,
    private val viewModel: PlaceOrderViewModel
) : () -> Unit {
    override fun invoke() {
        // A full group still accepts adds for a product that already has a count; only a product
        // at zero is refused with a toast.
        if (isFull && selectedCount == 0) {
            ToastUtils.showShort(R.string.combo_group_complete)
            return
        }
        val selectAll = group.group_type == 1 || isPizza(product)
        if (selectAll || !ComboCounts.sizeSelections(product).isEmpty()) {
            var defaultCount = 0
            if (selectedCount > 0) {
                // Sums the product's size counts, with null giving 0. For example, sizes 1 and 2
                // pass 3 to addCount, while a product with selectedCount 0 passes 0.
                defaultCount = viewModel.comboState().selectedSizeCounts(group.id, product)?.sumOf { it.toInt() } ?: 0
                defaultCount = MathExt.max(defaultCount, 0)
            }
            viewModel.comboState().addCount(group, product, defaultCount)
        } else {
            viewModel.comboState().selectProduct(group.id, product)
        }
    }
}
