/*
 * Renders the saved printers as a two-column grid of cards, each showing its connection status,
 * followed by a final tile for adding a printer. The page and every card call viewModel() for
 * BluetoothPrinterListViewModel, so they share one instance while they sit under the same
 * ViewModelStoreOwner. Each card looks up its connection state by serial number and reads the
 * connectSuccess and isConnecting values while composing. Tapping Connect sets isConnecting before
 * asking the view model to connect, and the Edit button hands the printer's id to the router.
 */
package com.fensaren.phone_printer.bluetooth_printer.ui.page

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import addprinter.util.PrinterLabels
import app.lorderex.PrinterRouter
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterListViewModel
import ui.clickeffect.clickableNoIndication

@Composable
fun BluetoothPrinterListPage() {
    // The cards below fetch this same view model rather than receiving it as a parameter, which
    // works because viewModel() returns the instance held by the nearest ViewModelStoreOwner.
    val viewModel = viewModel<BluetoothPrinterListViewModel>()

    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color.White),
        contentPadding = PaddingValues(horizontal = 40.dp),
        verticalArrangement = Arrangement.spacedBy(40.dp),
        horizontalArrangement = Arrangement.spacedBy(40.dp)
    ) {
        // One card per entry in viewModel.printers. The serial number, name and device name are
        // passed separately even though the entity is passed too.
        items(viewModel.printers) { printer ->
            BluetoothPrinterListItemView(printer, printer.sn, printer.name, printer.device_name) {
                // A null id is sent to the router as -1 instead of being skipped, so the edit
                // screen must handle that value.
                PrinterRouter.openEditPrinter(printer.id ?: -1)
            }
        }
        // The add tile is placed after all the printer cards, so it is always the last cell and is
        // still the only cell when the list is empty.
        item(content = AddPrinterGridItem.content)
    }
}

@Composable
private fun BluetoothPrinterListItemView(
    entity: PrinterEntity,
    sn: String,
    name: String,
    deviceName: String,
    onEdit: () -> Unit
) {
    val viewModel = viewModel<BluetoothPrinterListViewModel>()
    // Runs for as long as the card is composed. It sweeps linearly from 0 to -360 degrees every
    // 1500 ms and then restarts, so at 750 ms the angle is -180 and the icon turns
    // counterclockwise.
    val infiniteTransition = rememberInfiniteTransition()
    val rotateAngle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = -360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        )
    )
    // State is looked up by serial number alone, not by entity id. Both values below are read
    // through .value on every composition, and isConnecting is also written when Connect is
    // tapped.
    val printerState = viewModel.getOrCreatePrinterState(sn)
    val connectSuccess = printerState.connectSuccess
    val isConnecting = printerState.isConnecting

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(200.dp)
            .clip(AppShapes.large)
            .background(color = Color.White)
            .border(2.dp, Color.Black, AppShapes.large)
            .padding(24.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                modifier = Modifier.weight(1F),
                text = name,
                style = AppTypography.title.copy(
                    color = ThemeColors.colorC
                )
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // The refresh icon appears whenever the printer is not connected, but it only
                // spins while isConnecting is true. Otherwise its angle stays at 0.
                if (!connectSuccess.value) {
                    Image(
                        modifier = Modifier
                            .size(24.dp)
                            .rotate(if (isConnecting.value) rotateAngle else 0F),
                        painter = painterResource(id = R.drawable.ic_connect_refresh),
                        contentDescription = null
                    )
                }
                // isConnecting is checked first, so "connecting" wins even if connectSuccess is
                // also true. The text colour below follows the same order.
                Text(
                    text = if (isConnecting.value) {
                        stringResource(id = R.string.printer_connecting)
                    } else if (connectSuccess.value) {
                        stringResource(id = R.string.printer_connected)
                    } else {
                        stringResource(id = R.string.printer_disconnected)
                    },
                    style = AppTypography.caption.copy(
                        color = if (isConnecting.value) {
                            ThemeColors.colorO
                        } else if (connectSuccess.value) {
                            ThemeColors.colorQ
                        } else ThemeColors.colorJ
                    )
                )
            }
        }
        Row(
            modifier = Modifier.padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = deviceName,
                style = AppTypography.body.copy(
                    color = ThemeColors.colorD
                )
            )
            // This is an exact, case-sensitive string match. Only "universal" printers get the
            // divider and a connect-method label built from printer_type.
            if (entity.printer_brand == "universal") {
                Divider(
                    modifier = Modifier
                        .width(1.dp)
                        .height(18.dp),
                    thickness = 1.dp,
                    color = ThemeColors.colorD
                )
                Text(
                    text = PrinterLabels.connectMethodLabel(entity.printer_type),
                    style = AppTypography.body.copy(
                        color = ThemeColors.colorD
                    )
                )
            }
        }
        // When connected, an unsized Spacer takes the warning's place and occupies no room.
        // Otherwise the banner asks the user to make sure the printer is switched on.
        if (connectSuccess.value) {
            Spacer(modifier = Modifier)
        } else {
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppShapes.small)
                    .background(ThemeColors.colorR)
                    .padding(8.dp),
                text = stringResource(id = R.string.printer_confirm_printer_open),
                style = AppTypography.label.copy(
                    color = ThemeColors.colorJ
                )
            )
        }
        // The weighted spacer fills the rest of the card's fixed 200 dp height, which pins the
        // button row to the bottom of the card.
        Spacer(modifier = Modifier.weight(1F))
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Once connected, the first button becomes a print test, and its click passes the
            // serial number and entity to savePrinterSettings.
            if (connectSuccess.value) {
                ItemButtonView(stringResource(id = R.string.printer_print_test)) {
                    viewModel.savePrinterSettings(sn, entity)
                }
            } else {
                // Whether a connect attempt may start, read at composition time
                val canConnect = !connectSuccess.value && !isConnecting.value
                // Inside this branch connectSuccess is false, so canConnect reduces to "not
                // connecting" as of the last composition. Setting isConnecting before calling
                // connectPrinter makes the card show the spinning icon and "connecting" text.
                // Later taps are then ignored until isConnecting is cleared.
                ItemButtonView(stringResource(id = R.string.printer_connect)) {
                    if (canConnect) {
                        isConnecting.value = true
                        // 点击连接，连接打印机
                        viewModel.connectPrinter(entity)
                    }
                }
            }
            // Edit does only what the caller supplied. In this page that means routing with the
            // printer id, or -1 when the id is null.
            ItemButtonView(stringResource(id = R.string.printer_edit)) {
                onEdit()
            }
        }
    }
}

@Composable
private fun ItemButtonView(
    title: String,
    onClick: () -> Unit
) {
    // Modifier order matters here. clip comes before background so the fill is rounded. The click
    // handler comes before padding so the padded area is tappable too. widthIn keeps short labels
    // at least 118 dp wide so the buttons line up.
    Box(
        modifier = Modifier
            .clip(AppShapes.small)
            .widthIn(min = 118.dp)
            .height(40.dp)
            .background(Color.White)
            .border(1.dp, color = ThemeColors.colorState, shape = AppShapes.small)
            .clickableNoIndication {
                // The click uses clickableNoIndication, the project helper whose name says no
                // ripple or highlight is shown. The border and label share ThemeColors.colorState.
                onClick()
            }
            .padding(horizontal = 20.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = title,
            style = AppTypography.label.copy(
                color = ThemeColors.colorState
            )
        )
    }
}
