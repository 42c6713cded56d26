package com.fensaren.phone_order.place_order.ui.view

/**
 * No-op callback passed to pizzaStepOtherView().
 */
internal object NoOpCallbackOne : () -> Unit {
    /**
     * Passed as onStepLabel, so a step label tap does nothing here.
     */
    override fun invoke() = Unit
}
