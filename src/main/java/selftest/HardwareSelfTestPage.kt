/*
 * Builds the self-test screen from the view model's current values: a fixed top bar, then a
 * scrolling column of check rows, then an optional status line and a full-width finish button at
 * the bottom. Every row goes through CheckRow, which pairs a name with a result string and may
 * append small buttons. The actions are objects from app.selftest passed in as click handlers,
 * most of them given the view model, and some given the activity or the printer or reader the row
 * stands for. Printer rows read their connection flags from getOrCreatePrinterState, keyed by the
 * printer's serial number.
 */
package selftest

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.selftest.ClearPrinterAction
import app.selftest.ConnectReaderAction
import app.selftest.DeletePrinterAction
import app.selftest.FinishOrExitAction
import app.selftest.MarkLoadingAction
import app.selftest.RequestBluetoothPermissionAction
import app.selftest.RequestLocationPermissionAction
import app.selftest.ResetHardwareAction
import app.selftest.RunSelfTestAction
import app.selftest.SelfTestComposables
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_app.R
import com.fensaren.phone_app.hardware_self_test.view_model.HardwareSelfTestViewModel
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.commonButton
import com.stripe.stripeterminal.external.models.Reader

/**
 * The kiosk settings screen: one row per device the self-test checks (the device itself, network,
 * storage and memory with their permission prompts, each saved printer, USB printers, the payment
 * terminal, each Stripe reader it found), the self-test's status message, and the button that
 * leaves for ordering.
 */
@Composable
fun hardwareSelfTestPage() {
    // The cast throws unless the page is composed with an Activity as its context. The activity is
    // handed to the retest and finish actions.
    val activity = LocalContext.current as Activity
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so every
    // recomposition reads the same object.
    val model: HardwareSelfTestViewModel = viewModel()
    // Resolved once and reused as the result text of the network, storage and memory rows.
    val ok = stringResource(R.string.common_success)
    val fail = stringResource(R.string.common_fail)
    Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
        SelfTestComposables.appBar()
        // weight(1f) gives this list only the height left after the top bar, status line and
        // finish button, so those stay on screen while the list scrolls.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 40.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            CheckRow(stringResource(R.string.kiosk_self_test_device), model.deviceInfo.value)
            CheckRow(
                stringResource(R.string.kiosk_self_test_network),
                if (model.networkAvailable.value) ok else stringResource(R.string.kiosk_network_error)
            )
            // The allow button appears only while this check fails, and the same holds for the
            // memory row below.
            CheckRow(stringResource(R.string.kiosk_self_test_rom), if (model.romOk.value) ok else fail) {
                if (!model.romOk.value) ActionButton(stringResource(R.string.kiosk_self_test_allow), RequestBluetoothPermissionAction(model))
            }
            CheckRow(stringResource(R.string.kiosk_self_test_ram), if (model.ramOk.value) ok else fail) {
                if (!model.ramOk.value) ActionButton(stringResource(R.string.kiosk_self_test_allow), RequestLocationPermissionAction(model))
            }
            // The header row of the saved printers has an empty result, so only its button follows
            // the title.
            CheckRow(stringResource(R.string.kiosk_self_test_printers), "") {
                ActionButton(stringResource(R.string.printer_add_printer), ClearPrinterAction)
            }
            model.printerEntities.forEach { printer ->
                val state = model.getOrCreatePrinterState(printer.sn)
                // Connecting is tested first, so a printer flagged both connecting and connected
                // shows as connecting.
                val status = when {
                    state.isConnecting.value -> stringResource(R.string.printer_connecting)
                    state.connectSuccess.value -> stringResource(R.string.printer_connected)
                    else -> stringResource(R.string.printer_disconnected)
                }
                CheckRow(printer.name, status) {
                    // The connect button is hidden while a connection is running or has succeeded.
                    // Its action gets the row's isConnecting flag together with the printer.
                    if (!state.connectSuccess.value && !state.isConnecting.value) {
                        ActionButton(stringResource(R.string.printer_connect), MarkLoadingAction(state.isConnecting, model, printer))
                    }
                    ActionButton(stringResource(R.string.printer_edit), DeletePrinterAction(printer))
                }
            }
            // The product name is shown, or the device name when the product name is null.
            model.usbDevices.forEach { device ->
                CheckRow("USB", device.productName ?: device.deviceName)
            }
            val terminal = model.terminalConfig.value
            // Nulls and blank parts are dropped before joining with two spaces. A null name with
            // status "Online" gives "Online", and two blanks give "".
            CheckRow(
                stringResource(R.string.kiosk_payment_device),
                listOfNotNull(terminal?.name, model.terminalStatus.value).filter { it.isNotBlank() }.joinToString("  ")
            ) {
                ActionButton(stringResource(R.string.kiosk_self_test_retest), RunSelfTestAction(model, activity))
                ActionButton(stringResource(R.string.pax_add_payment), ResetHardwareAction)
            }
            // Only Reader entries in items get a row. A reader with a null serial number shows an
            // empty result.
            model.items.filterIsInstance<Reader>().forEach { reader ->
                CheckRow("Stripe", reader.serialNumber ?: "") {
                    ActionButton(stringResource(R.string.printer_connect), ConnectReaderAction(model, reader))
                }
            }
        }
        // The status line takes no space at all while the message is blank.
        if (model.statusMessage.value.isNotBlank()) {
            Text(
                text = model.statusMessage.value,
                style = AppTypography.body.copy(color = ThemeColors.colorState),
                modifier = Modifier.padding(horizontal = 40.dp)
            )
        }
        commonButton(
            modifier = Modifier.fillMaxWidth().padding(40.dp),
            text = stringResource(R.string.kiosk_self_test_finish),
            style = ButtonStyle.Primary,
            size = ButtonSize.Large,
            onClick = FinishOrExitAction(model, activity)
        )
    }
}

/** One checked item: its name, its result, then the buttons that act on it. */
@Composable
private fun CheckRow(title: String, result: String, actions: @Composable () -> Unit = {}) {
    // The title keeps its natural width, the result's weight(1f) takes whatever is left, and the
    // actions sit at the right end.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(text = title, style = AppTypography.label.copy(color = ThemeColors.colorC))
        Text(text = result, style = AppTypography.body, modifier = Modifier.weight(1f))
        actions()
    }
}

/**
 * Every row action uses this small outlined button, so all of them share one look.
 */
@Composable
private fun ActionButton(text: String, onClick: () -> Unit) {
    commonButton(text = text, style = ButtonStyle.OutlineAccent, size = ButtonSize.Small, onClick = onClick)
}
