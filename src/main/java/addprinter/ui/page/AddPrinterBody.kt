/*
 * Builds the scrollable add-printer form from the view model's state, choosing which rows appear
 * from the printer brand, connection type and print mode, and enabling Save only when the entered
 * values describe a printer that can be saved. The brand, connect method, bluetooth device and
 * resolution selectors are each given the same isShow state, focus manager, coroutine scope and
 * bottom sheet state through their click actions, while the USB selector expands an inline popup
 * instead. Every condition reads view model state directly, so changing the brand, type or mode
 * recomposes the form with different rows. Save hands off to the view model's checkDuplicate.
 */
package addprinter.ui.page

import addprinter.util.PrinterLabels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import braleza.IpInputView
import braleza.PaperWidthSelectorView
import braleza.PrintModeSelectorView
import braleza.PrinterNameField
import app.theme.AppShapes
import app.theme.ThemeColors
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.CommonSelect
import com.fensaren.phone_common.ui.view.CommonButton
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.PaddingValues

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AddPrinterBody(
    innerPadding: PaddingValues,
    viewModel: AddPrinterViewModel,
    isShow: MutableState<String>,
    coroutineScope: CoroutineScope,
    sheetState: ModalBottomSheetState
) {
    // Read once per composition and passed to each sheet-opening action, so those actions work
    // with the focus of this screen.
    val focusManager = LocalFocusManager.current

    // Padding comes after verticalScroll, so innerPadding is applied inside the scrolling content
    // rather than around the scroll container.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(innerPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Paper width is offered for any chosen brand except universal; for example a brand of
        // "universal" or a blank brand gives false, and any other non-blank brand gives true.
        val showPaperWidth = viewModel.printerBrand.value.isNotBlank() && viewModel.printerBrand.value != "universal"
        // Print mode is offered only for the universal brand and only after a connect method is
        // picked, so universal with a blank type gives false.
        val showPrintMode = viewModel.printerBrand.value == "universal" && viewModel.printerType.value.isNotBlank()

        PrinterNameField()
        PrinterDivider()

        CommonSelect(
            title = stringResource(R.string.printer_printer_brand),
            subtitle = PrinterLabels.brandLabel(viewModel.printerBrand.value),
            select = ClearFocusHideAction(isShow, focusManager, coroutineScope, sheetState))
        PrinterDivider()

        // Only the universal brand asks for a connect method and then a device or address matching
        // that method.
        if (viewModel.printerBrand.value == "universal") {
            CommonSelect(
                title = stringResource(R.string.printer_connect_method),
                subtitle = PrinterLabels.connectMethodLabel(viewModel.printerType.value),
                select = ConnectMethodClick(isShow, focusManager, coroutineScope, sheetState))
            PrinterDivider()

            if (viewModel.printerType.value == "bluetooth") {
                CommonSelect(
                    title = stringResource(R.string.printer_connected_printer),
                    subtitle = viewModel.selectedBluetoothDevice.value?.name,
                    select = BluetoothPrinterClick(isShow, focusManager, coroutineScope, sheetState))
                PrinterDivider()
            }

            if (viewModel.printerType.value == "lan") {
                // Each octet goes to the view model, and its lanAddress must be a valid address before
                // a lan printer can be saved.
                IpInputView { viewModel.showLanIpTipsDialog.value = true }
                PrinterDivider()
            }

            if (viewModel.printerType.value == "usb") {
                // The flag is remembered only while the usb branch is composed, so switching to
                // another type and back starts with the popup closed.
                val expanded = remember { mutableStateOf(false) }
                CommonSelect(
                    title = stringResource(R.string.printer_connected_printer),
                    subtitle = viewModel.selectedUsbDevice.value?.productName,
                    expanded = expanded.value,
                    popupView = { UsbDeviceListContent(expanded, viewModel)() },
                    onClick = ToggleStateAction(expanded))
            }
        }

        // Either condition shows the width selector, so it appears for non-universal brands and
        // for universal once a connect method is chosen.
        if (showPaperWidth || showPrintMode) {
            PaperWidthSelectorView(
                selected = viewModel.printWidth.value,
                onSelected = { viewModel.printWidth.value = it })
            PrinterDivider()
        }

        if (showPrintMode) {
            PrintModeSelectorView(mode = viewModel.printerMode.value,
                onSelected = { mode -> viewModel.printerMode.value = mode })

            // The resolution selector and the manual-width switch apply only in bitmap mode.
            if (viewModel.printerMode.value == "bitmap") {
                CommonSelect(
                    title = stringResource(R.string.print_printer_resolution),
                    subtitle = viewModel.selectedDpi.value,
                    select = PrinterResolutionClick(isShow, focusManager, coroutineScope, sheetState))

                Spacer(
                    Modifier
                        .height(16.dp)
                        .fillMaxWidth())
                PrintedSwitchView(
                    stringResource(R.string.print_resolution_manually),
                    null,
                    viewModel.printWidthManual
                )

                // The stepped slider appears only while the manual switch, backed by
                // printWidthManual, is on.
                if (viewModel.printWidthManual.value) {
                    CustomSteppedSlider()
                }
            }
        }

        // Leaves space between the last form row and the Save button.
        Spacer(Modifier.height(100.dp))

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
            // Saving needs a name and a usable connection for the chosen brand, and is blocked while busy
            val disableSave =
                viewModel.printerName.value.isBlank() || !(showPaperWidth ||
                        (viewModel.printerBrand.value == "universal" && viewModel.printerType.value == "bluetooth" && viewModel.selectedBluetoothDevice.value != null) ||
                        (viewModel.printerBrand.value == "universal" && viewModel.printerType.value == "lan" && viewModel.lanAddress().isNotBlank()) ||
                        (viewModel.printerBrand.value == "universal" && viewModel.printerType.value == "usb" && viewModel.selectedUsbDevice.value != null)) ||
                        viewModel.isBusy.value

            // Example: with name "A", brand "universal", type "lan" and a blank lanAddress,
            // showPaperWidth and all three connection terms are false, so disableSave is true and
            // the button is disabled; entering a non-blank address makes the lan term true and
            // enables it unless isBusy is set.
            CommonButton(
                modifier = Modifier.width(352.dp),
                text = stringResource(R.string.common_save),
                size = ButtonSize.Medium,
                enabled = !disableSave,
                backgroundColor = ThemeColors.defaultColor,
                shape = AppShapes.button,
                onClick = {
                    if (!disableSave) {
                        // checkDuplicate() runs only under the same condition that enables the button, so a
                        // click while saving is blocked does nothing.
                        viewModel.checkDuplicate()
                    }
                })
        }
    }
}
