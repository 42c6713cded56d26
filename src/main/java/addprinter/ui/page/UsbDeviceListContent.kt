/*
 * Composable content lambda that lists the view model's USB devices in a popup drop-down, with
 * visibility bound to the boolean state; picking a device selects it in the view model and then
 * hides the popup.
 */
package addprinter.ui.page

import android.hardware.usb.UsbDevice
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.fensaren.phone_common.ui.view.PopupDropDownList
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel

internal class UsbDeviceListContent(
    private val state: MutableState<Boolean>,
    private val viewModel: AddPrinterViewModel
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        PopupDropDownList<UsbDevice>(
            showPopup = state,
            dataList = viewModel.usbDevices,
            getName = { it.productName ?: it.deviceName },
            onItemClick = {
                viewModel.selectUsbDevice(it)
                state.value = false
            }
        )
    }
}
