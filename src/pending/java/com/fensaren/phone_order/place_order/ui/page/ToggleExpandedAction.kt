/*
 * Callable that flips the given Boolean state through setAmountVisible, passing the opposite of
 * isAmountVisible's result.
 */
package com.fensaren.phone_order.place_order.ui.page

import androidx.compose.runtime.MutableState

class ToggleExpandedAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // toggle the expanded state
        setAmountVisible(state, !isAmountVisible(state))
    }
}
