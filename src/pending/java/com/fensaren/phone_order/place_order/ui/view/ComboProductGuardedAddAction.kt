/*
 * Decides what happens when a combo product is tapped for adding. If the group is already complete
 * and this product has no selections yet, it shows a short toast and adds nothing. Otherwise, a
 * product with available add-ons goes to the cart's addAddOn with 0, and any other product goes to
 * addProduct under the combo's id.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.dish.model.DishComboModel
import com.fensaren.data.dish.model.DishComboProductModel
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import extensions.availableAddOns

private class ComboProductGuardedAddAction(
    private val groupComplete: Boolean,
    private val selectedCount: Int,
    private val product: DishComboProductModel,
    private val viewModel: PlaceOrderViewModel,
    private val combo: DishComboModel,
) : () -> Unit {
    override fun invoke() {
        // A product that already has a selection still gets through when the group is complete.
        // Only a new, unselected product is blocked.
        if (groupComplete && selectedCount == 0) {
            ToastUtils.showShort(R.string.combo_group_complete)
            return
        }
        if (product.availableAddOns().isNotEmpty()) {
            viewModel.comboCart().addAddOn(combo, product, 0)
        } else {
            viewModel.comboCart().addProduct(combo.id, product)
        }
    }
}
