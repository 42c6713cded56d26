/*
 * Starts an asynchronous printer dispatch, then refreshes the view model's printer states.
 */
package com.fensaren.phone_app.hardware_self_test.view_model

import app.printer2.ReceiptPrinter
import com.fensaren.export_db.entity.PrinterEntity
import kotlinx.coroutines.delay

internal class PrinterConnectJob(
    private val entity: PrinterEntity,
    private val viewModel: HardwareSelfTestViewModel
) {
    suspend fun execute() {
        ReceiptPrinter.dispatchAsync(listOf(entity), EmptyAction)
        // The coroutine suspends without blocking, so the refresh runs only after a 2000 ms pause
        // following the dispatch call.
        delay(2000)
        viewModel.updatePrinterStates()
    }
}
