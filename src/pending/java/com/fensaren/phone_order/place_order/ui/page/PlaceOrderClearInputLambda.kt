/*
 * Clears the order input by passing an empty string to the view model's updateInput.
 */
package com.fensaren.phone_order.place_order.ui.page

import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

internal class PlaceOrderClearInputLambda(
    private val model: PlaceOrderViewModel,
) : () -> Unit {
    override fun invoke() {
        model.updateInput("")
    }
}
