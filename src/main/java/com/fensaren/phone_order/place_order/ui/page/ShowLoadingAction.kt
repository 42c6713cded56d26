/*
 * Callable that sets the confirm-order view model's showError flag to true when run.
 */
package com.fensaren.phone_order.place_order.ui.page

import com.fensaren.phone_order.confirm_order.view_model.NewConfirmOrderViewModel

class ShowLoadingAction(private val model: NewConfirmOrderViewModel) : () -> Unit {
    override fun invoke() {
        model.showError.value = true
    }
}
