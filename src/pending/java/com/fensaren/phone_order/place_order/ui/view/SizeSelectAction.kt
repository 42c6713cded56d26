/*
 * Size-pick callback: stores the chosen item as the view model's selected size first, so onDone
 * already sees the new value.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.data.dish.model.PizzaSizeGroupItem
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

class SizeSelectAction(
    private val model: PlaceOrderViewModel,
    private val onDone: () -> Unit,
) : (PizzaSizeGroupItem) -> Unit {
    override fun invoke(sizeItem: PizzaSizeGroupItem) {
        model.selectedPizzaSize().value = sizeItem
        onDone()
    }
}
