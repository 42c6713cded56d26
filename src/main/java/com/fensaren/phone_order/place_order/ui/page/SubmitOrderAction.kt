/*
 * Takes an order type and, in the given coroutine scope, puts the confirm-order model into loading
 * and loads the cart's dishes with that type and two empty strings.
 */
package com.fensaren.phone_order.place_order.ui.page

import com.fensaren.phone_order.confirm_order.view_model.NewConfirmOrderViewModel
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SubmitOrderAction(
    private val scope: CoroutineScope,
    private val model: NewConfirmOrderViewModel,
    private val viewModel: PlaceOrderViewModel
) : (String) -> Unit {
    override fun invoke(orderType: String) {
        scope.launch {
            // Raised before the load begins.
            model.loading.value = true
            model.loadCarDishes(
                viewModel.cartDishes.values.toList(),
                "",
                 "",
                 orderType
            )
        }
    }
}
