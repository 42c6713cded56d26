/*
 * Action that sets a boolean state to true; repeated calls change nothing further.
 */
package com.fensaren.phone_order.place_order.ui.page

import androidx.compose.runtime.MutableState

internal class SetFlagTrueAction(private val flag: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        flag.value = true
    }
}
