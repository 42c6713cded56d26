/*
 * Wraps a dish choice as a callback that records the dish in the view model and then runs
 * onSelected.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.data.dish.model.DishesModel
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

class DishSelectHandler(
    private val viewModel: PlaceOrderViewModel,
    private val onSelected: () -> Unit
) : (DishesModel) -> Unit {
    /**
     * The view model call comes first, then onSelected; invoke routes here.
     */
    fun selectDish(dish: DishesModel) {
        viewModel.chooseDish(dish)
        onSelected()
    }

    override fun invoke(dish: DishesModel) {
        selectDish(dish)
    }
}
