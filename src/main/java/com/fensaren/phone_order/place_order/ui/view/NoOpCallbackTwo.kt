package com.fensaren.phone_order.place_order.ui.view

/**
 * No-op callback passed to pizzaStepOtherView().
 */
internal object NoOpCallbackTwo : () -> Unit {

    /**
     * Passed as onAddClicked, so an add click does nothing here.
     */
    override fun invoke() = Unit
}
