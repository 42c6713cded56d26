/*
 * Flow collector that ignores each emitted string's content and refreshes the view model's printer
 * states on every emission.
 */
package com.fensaren.phone_app.hardware_self_test.view_model

import kotlinx.coroutines.flow.FlowCollector

internal class PrinterEventCollector(
    private val model: HardwareSelfTestViewModel
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        model.updatePrinterStates()
    }

}
