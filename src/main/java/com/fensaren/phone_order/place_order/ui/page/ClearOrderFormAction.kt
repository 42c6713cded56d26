/*
 * Callable that hides the dialog, drops the calculation result, empties extra costs and zeroes the
 * total in the confirm-order view model.
 */
package com.fensaren.phone_order.place_order.ui.page

import com.fensaren.phone_order.confirm_order.view_model.NewConfirmOrderViewModel

class ClearOrderFormAction(private val model: NewConfirmOrderViewModel) : () -> Unit {
    override fun invoke() {
        // clear order form
        //  reset form info
        model.showDialog.value = false
        model.calculateResult.value = null
        model.additionalCosts.clear()
        model.totalAmount.value = 0L
    }
}
