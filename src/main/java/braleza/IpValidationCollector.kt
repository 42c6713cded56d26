/*
 * Acts as a FlowCollector for strings and answers each emitted value with a toast: success when
 * PrinterConnectionManager reports the view model's current LAN address as connected with the
 * argument "universal", otherwise a prompt to check the IP.
 */
package braleza

import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import app.receipt.PrinterConnectionManager
import kotlinx.coroutines.flow.FlowCollector

class IpValidationCollector(
    val viewModel: AddPrinterViewModel
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        handleIpResult(value)
    }

    suspend fun handleIpResult(result: String) {
        if (PrinterConnectionManager.isConnected(viewModel.lanAddress(), "universal")) {
            ToastUtils.showLong(R.string.common_success)
        } else {
            ToastUtils.showLong(R.string.check_your_ip)
        }
    }
}
