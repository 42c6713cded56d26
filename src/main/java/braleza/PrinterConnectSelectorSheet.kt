/*
 * Renders the body of a bottom sheet for choosing a bonded Bluetooth printer, or an empty-state
 * message when the view model has none. The choice is written into the AddPrinterViewModel, not
 * returned to the caller. Every clickable row closes the sheet by launching the suspending hide()
 * on the caller's coroutine scope, because a click handler cannot suspend. Both the device list
 * and the empty state end with a cancel row that only closes the sheet.
 */
package braleza

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ui.clickeffect.clickableNoIndication

@Composable
fun PrinterConnectSelectorSheet(printerState: ModalBottomSheetState, printerScope: CoroutineScope) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so code under
    // the same owner reads the same selection.
    val model = viewModel<AddPrinterViewModel>()
    val devices = model.bondedDevices
    // A null list and an empty list both go to the empty-state branch, so the sheet never shows an
    // empty list with only a cancel row.
    if (!devices.isNullOrEmpty()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(ThemeColors.colorR),
            verticalArrangement = Arrangement.spacedBy(1.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Each device gets one full-width white row. The 1.dp spacing lets the colorR column
            // background show through as a thin line between rows.
            devices.forEach { device ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White)
                        .clickableNoIndication {
                            // The device is stored in the model before hiding starts, so the model
                            // already holds the choice while the sheet animates closed.
                            model.selectBluetoothDevice(device)
                            printerScope.launch { printerState.hide() }
                        }
                        .padding(vertical = 32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // A device with a null name shows an empty label. The row whose device equals
                    // the model's current selection is drawn in defaultColor, and every other row
                    // in colorC.
                    Text(
                        text = device.name ?: "",
                        style = AppTypography.body.copy(
                            color = if (model.selectedBluetoothDevice.value == device)
                                ThemeColors.defaultColor
                            else
                                ThemeColors.colorC
                        )
                    )

                }
            }

            // This 8.dp gap shows a thicker band of the colorR background between the devices and
            // the cancel row.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp)
            )

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .clickableNoIndication {
                        // Cancel only hides the sheet and leaves any earlier selection in the
                        // model unchanged.
                        printerScope.launch { printerState.hide() }
                    }
                    .padding(vertical = 32.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(id = R.string.common_cancel),
                    style = AppTypography.body.copy(color = ThemeColors.colorC)
                )
            }
        }
    } else {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_printer_selector_empty),
                contentDescription = null,
                modifier = Modifier
                    .width(160.dp)
                    .height(124.dp)
            )

            Text(
                text = stringResource(id = R.string.printer_no_bluetooth_printer_found),
                modifier = Modifier.padding(top = 8.dp),
                style = AppTypography.body.copy(color = ThemeColors.colorC)
            )

            Text(
                text = stringResource(id = R.string.printer_connect_printer_by_bluetooth),
                modifier = Modifier.padding(top = 12.dp, bottom = 50.dp),
                style = AppTypography.title.copy(color = ThemeColors.colorD)
            )

            // The 8.dp colorR divider matches the gap in the device-list branch, so the cancel row
            // looks the same in both states.
            Divider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp),
                color = ThemeColors.colorR
            )

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .clickableNoIndication {
                        // As in the list branch, this row only closes the sheet and selects
                        // nothing.
                        printerScope.launch { printerState.hide() }
                    }
                    .padding(vertical = 32.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(id = R.string.common_cancel),
                    style = AppTypography.body.copy(color = ThemeColors.colorC)
                )
            }
        }
    }

}
