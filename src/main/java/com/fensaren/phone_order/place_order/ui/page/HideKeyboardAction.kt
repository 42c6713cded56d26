/*
 * Action that hides the software keyboard; a null controller makes it do nothing.
 */
package com.fensaren.phone_order.place_order.ui.page

import androidx.compose.ui.platform.SoftwareKeyboardController

internal class HideKeyboardAction(
    private val controller: SoftwareKeyboardController?,
) : () -> Unit {
    override fun invoke() {
        controller?.hide()
    }
}
