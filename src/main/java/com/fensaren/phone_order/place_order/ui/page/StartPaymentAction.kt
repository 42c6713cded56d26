/*
 * Creates an order from the cart's dishes and order type through the confirm-order view model,
 * labelling the button while the request runs; success opens checkout with the returned order and
 * bill ids.
 */
package com.fensaren.phone_order.place_order.ui.page

import com.blankj.utilcode.util.StringUtils
import com.fensaren.phone_common.ui.base.BaseActivity
import com.fensaren.phone_order.R
import com.fensaren.phone_order.confirm_order.view_model.NewConfirmOrderViewModel
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import report.CheckoutNavigator

class StartPaymentAction(
    private val viewModel: PlaceOrderViewModel,
    private val model: NewConfirmOrderViewModel,
    private val activity: BaseActivity
) : () -> Unit {
    override fun invoke() {
        // to pay
        // to create order
        viewModel.buttonText.value = StringUtils.getString(R.string.kiosk_to_pay)
        model.createOrder(
            viewModel.cartDishes.values.toList(),
            viewModel.orderType.value,
            { orderId: String, billId: String ->
                activity.setIdleEnabled(false)
                activity.cancelIdleMessages()
                CheckoutNavigator.openCheckout(activity, orderId, billId)
                viewModel.buttonText.value = ""
            },
            {
                // Failure callback: clears the label, as success does.
                viewModel.buttonText.value = ""
            }
        )
    }
}
