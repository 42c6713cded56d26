/*
 * Action that hides the software keyboard and then sets the view model's showSelector flag to
 * true.
 */
package com.fensaren.phone_order.place_order.ui.page

import androidx.compose.ui.platform.SoftwareKeyboardController
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

internal class HideKeyboardAndShowAction(
    private val controller: SoftwareKeyboardController?,
    private val model: PlaceOrderViewModel,
) : () -> Unit {
    override fun invoke() {
        // A null controller skips hiding, but the flag is still set.
        controller?.hide()
        model.showSelector.value = true
    }
}
