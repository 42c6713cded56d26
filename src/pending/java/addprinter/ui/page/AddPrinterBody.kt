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
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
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
import com.fensaren.phone_common.ui.view.CommonSelectPopup
import com.fensaren.phone_common.ui.view.commonButton
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.PaddingValues

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AddPrinterBody(
    innerPadding: PaddingValues,
    viewModel: AddPrinterViewModel,
    isShow: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    sheetState: ModalBottomSheetState
) {
    // Each select clears focus through this manager before the sheet opens, which takes focus from
    // the name and IP fields.
    val focusManager = LocalFocusManager.current

    // The padding comes after verticalScroll, so it applies to the scrolled content and scrolls
    // with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(innerPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A paper width is offered for any brand that is set and is not "universal". Print mode is
        // offered only for "universal" once a connect method is picked, so a blank brand shows
        // neither.
        val showPaperWidth = viewModel.brand.value.isNotBlank() && viewModel.brand.value != "universal"
        val showPrintMode = viewModel.brand.value == "universal" && viewModel.connectMethod.value.isNotBlank()

        PrinterNameField()
        Divider()

        // Unlike the selects below, this one does not pass showModal = true, so it opens the sheet
        // with the default of clearFocusAndHide.
        CommonSelect(
            labelText = stringResource(R.string.printer_printer_brand),
            contentText = PrinterLabels.brandLabel(viewModel.brand.value),
            onClick = {
                clearFocusAndHide(isShow, focusManager, coroutineScope, sheetState)
            })
        Divider()

        if (viewModel.brand.value == "universal") {
            CommonSelect(
                labelText = stringResource(R.string.printer_connect_method),
                contentText = PrinterLabels.connectMethodLabel(viewModel.connectMethod.value),
                onClick = {
                    clearFocusAndHide(
                        isShow,
                        focusManager,
                        coroutineScope,
                        sheetState,
                        showModal = true
                    )
                })
            Divider()

            if (viewModel.connectMethod.value == "bluetooth") {
                // With no bluetooth printer chosen, a null name is passed, and saving stays
                // disabled.
                CommonSelect(
                    labelText = stringResource(R.string.printer_connected_printer),
                    contentText = viewModel.bluetoothPrinter.value?.name,
                    onClick = {
                        clearFocusAndHide(
                            isShow,
                            focusManager,
                            coroutineScope,
                            sheetState,
                            showModal = true
                        )
                    })
                Divider()
            }

            if (viewModel.connectMethod.value == "lan") {
                // Each edit goes to the view model, and its ipInput must be non-blank before a lan
                // printer can be saved.
                IpInputView { viewModel.afterIpChange(it) }
                Divider()
            }

            if (viewModel.connectMethod.value == "usb") {
                // This state is remembered inside the usb branch. Switching to another method
                // drops it, so the popup starts closed when usb is chosen again.
                val expanded = remember { mutableStateOf(false) }
                CommonSelectPopup(
                    labelText = stringResource(R.string.printer_connected_printer),
                    contentText = viewModel.usbPrinter.value?.productName,
                    isExpanded = expanded.value,
                    onClick = { expanded.value = !expanded.value },
                    content = {
                        viewModel.getUsbDeviceList().forEach { device ->
                            DropdownMenuItem(
                                onClick = {
                                    viewModel.afterUsbPrinterChosen(device)
                                    expanded.value = false
                                },
                                text = {
                                    Text(text = device.productName ?: "")
                                })
                        }
                    })
            }
        }

        // The paper width selector appears in both cases above, so a universal printer always gets
        // paper width together with print mode.
        if (showPaperWidth || showPrintMode) {
            PaperWidthSelectorView(
                selectedWidth = viewModel.paperWidth.value,
                onSelect = { viewModel.afterPaperWidthChange(it) })
            Divider()
        }

        if (showPrintMode) {
            PrintModeSelectorView(printMode = viewModel.printMode.value,
                onChanged = { mode -> viewModel.afterPrintModeChange(mode) })

            // The resolution select and the manual switch apply only in bitmap mode.
            if (viewModel.printMode.value == "bitmap") {
                CommonSelect(
                    labelText = stringResource(R.string.print_printer_resolution),
                    contentText = viewModel.printWidth.value,
                    onClick = {
                        clearFocusAndHide(
                            isShow,
                            focusManager,
                            coroutineScope,
                            sheetState,
                            showModal = true
                        )
                    })

                Spacer(
                    Modifier
                        .height(16.dp)
                        .fillMaxWidth())
                PrintedSwitchView(
                    stringResource(R.string.print_resolution_manually),
                    null,
                    viewModel.printWidthManual
                )

                // The slider shows only while manual resolution is switched on.
                if (viewModel.printWidthManual.value) {
                    CustomSteppedSlider()
                }
            }
        }

        // This fixed gap keeps the save button below the last field however many rows are visible.
        Spacer(Modifier.height(100.dp))

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
            // Saving needs a name, a usable connection for the chosen brand and one of the two save flags
            val disableSave =
                viewModel.name.value.isBlank() || !(showPaperWidth ||
                        (viewModel.brand.value == "universal" && viewModel.connectMethod.value == "bluetooth" && viewModel.bluetoothPrinter.value != null) ||
                        (viewModel.brand.value == "universal" && viewModel.connectMethod.value == "lan" && viewModel.ipInput.isNotBlank()) ||
                        (viewModel.brand.value == "universal" && viewModel.connectMethod.value == "usb" && viewModel.usbPrinter.value != null)) ||
                        !(viewModel.canSave.value || viewModel.canUpdate.value)

            commonButton(
                modifier = Modifier.width(352.dp),
                text = stringResource(R.string.common_save),
                buttonSize = ButtonSize.Medium,
                enabled = !disableSave,
                containerColor = ThemeColors.defaultColor,
                shape = AppShapes.button,
                onClick = {
                    if (!disableSave) {
                        // going() runs only under the same condition that enables the button, so a
                        // click while saving is blocked does nothing.
                        viewModel.going()
                    }
                })
        }
    }
}
