/*
 * Handles the toggle tap on a combo product card: a full group shows a toast, and otherwise the
 * product is selected in the combo state.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.dish.model.DishComboModel
import com.fensaren.data.dish.model.DishComboProductModel
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

internal class ComboProductToggleAction(
    private val isFull: Boolean,
    private val viewModel: PlaceOrderViewModel,
    private val group: DishComboModel,
    private val product: DishComboProductModel
) : () -> Unit {
    override fun invoke() {
        // Unlike the add action, this check ignores whether the product already has a count.
        if (isFull) {
            ToastUtils.showShort(R.string.combo_group_complete)
        } else {
            viewModel.comboState().selectProduct(group.id, product)
        }
    }
}
