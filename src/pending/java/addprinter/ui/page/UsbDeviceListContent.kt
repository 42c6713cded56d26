package addprinter.ui.page

import android.hardware.usb.UsbDevice
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.fensaren.phone_common.ui.view.PopupDropDownListBox
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel

internal class UsbDeviceListContent(
    private val state: MutableState<Boolean>,
    private val viewModel: AddPrinterViewModel
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        PopupDropDownListBox<UsbDevice>(
            show = state,
            dataList = viewModel.usbDevices(),
            getDisplayString = { it.productName ?: it.deviceName },
            onClick = {
                viewModel.selectUsbDevice(it)
                state.value = false
            }
        )
    }
}
