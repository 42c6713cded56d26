/*
 * Removes a product from its group in the view model's combo state when invoked, with no fullness
 * or count checks.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.data.dish.model.DishComboModel
import com.fensaren.data.dish.model.DishComboProductModel
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

internal class ComboProductRemoveAction(
    private val viewModel: PlaceOrderViewModel,
    private val group: DishComboModel,
    private val product: DishComboProductModel
) : () -> Unit {
    override fun invoke() {
        viewModel.comboState().removeProduct(group.id, product)
    }
}
