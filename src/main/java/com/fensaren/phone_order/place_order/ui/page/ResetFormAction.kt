/*
 * Resets the confirm-order form state: hides the dialog, drops the calculated result, empties
 * additional costs and sets the total to zero.
 */
package com.fensaren.phone_order.place_order.ui.page

import com.fensaren.phone_order.confirm_order.view_model.NewConfirmOrderViewModel

class ResetFormAction(private val model: NewConfirmOrderViewModel) : () -> Unit {
    override fun invoke() {
        //  reset form info
        model.showDialog.value = false
        model.calculateResult.value = null
        model.additionalCosts.clear()
        model.totalAmount.value = 0L
    }
}
