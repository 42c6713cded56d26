/*
 * Zero-argument callback that asks the view model to refresh its printer states.
 */
package com.fensaren.phone_app.hardware_self_test.view_model

internal class PrinterStateRefreshCallback(
    private val model: HardwareSelfTestViewModel
) : () -> Unit {
    override fun invoke() {
        model.updatePrinterStates()
    }

}
