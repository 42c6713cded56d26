/*
 * Builds the add-printer screen in Jetpack Compose. A Scaffold sits inside a modal bottom sheet,
 * and the sheet's content is picked by a string kept in currentPage. AddPrinterBody receives
 * currentPage, the sheet state and the scope, so the body chooses which selector opens. Each
 * selector writes its choice into AddPrinterViewModel state and then hides the sheet through the
 * scope. The dialogs appear and close through boolean flags on the view model. The composables
 * here get the model with viewModel(), so under the same owner they share one instance and its
 * state.
 */
package addprinter.ui.page

import android.app.Activity
import braleza.LanIpTipsDialog
import braleza.PrinterBrandSelector
import braleza.PrinterConnectMethodSelector
import braleza.PrinterConnectSelectorSheet
import braleza.PrinterResolutionSelector
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_common.ui.view.ButtonArrangement
import com.fensaren.phone_common.ui.view.CommonDialog
import com.fensaren.phone_common.ui.view.CommonModalBottomSheetLayout
import com.fensaren.phone_common.ui.view.CommonSwitcher
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import kotlinx.coroutines.launch
import ui.clickeffect.clickableNoIndication
import ext.isTrue

@Composable
internal fun AddPrinterPage() {
    // The cast needs the page to run directly in an Activity context. The delete dialog passes the
    // activity to saveAndFinish.
    val activity = LocalContext.current as Activity
    val vm = viewModel<AddPrinterViewModel>()

    // remember keeps this key across recompositions, and the brand selector is the starting sheet.
    // A value that matches no branch of the when below leaves the sheet empty.
    val currentPage = remember { mutableStateOf("select_printer_brand") }
    CommonModalBottomSheetLayout(
        sheetContent = { printerState, printerScope ->
            when (currentPage.value) {
                "select_printer_brand" -> {
                    // Picking a brand stores it and hides the sheet. Confirm only hides the sheet,
                    // so the stored brand stays as it was.
                    PrinterBrandSelector(
                        selectedBrand = vm.printerBrand.value,
                        onNameChange = {
                            vm.printerBrand.value = it
                            printerScope.launch { printerState.hide() }
                        },
                        onConfirm = { printerScope.launch { printerState.hide() } }
                    )
                }

                "select_printer_connect_method" -> {
                    // The change callback is built from the view model, the scope and the sheet
                    // state. Cancel only hides the sheet.
                    PrinterConnectMethodSelector(
                        selectedMethod = vm.printerType.value,
                        onMethodChange = ConnectionInputHandler(vm, printerScope, printerState),
                        onCancel = { printerScope.launch { printerState.hide() } }
                    )
                }

                "select_printer_resolution" -> {
                    // A chosen resolution goes into selectedDpi before the sheet hides. Back hides
                    // the sheet and leaves selectedDpi as it was.
                    PrinterResolutionSelector(
                        selectedResolution = vm.selectedDpi.value,
                        onResolutionChange = {
                            vm.selectedDpi.value = it
                            printerScope.launch { printerState.hide() }
                        },
                        onBack = { printerScope.launch { printerState.hide() } }
                    )
                }

                "select_bluetooth_printer" -> {
                    // This sheet gets the raw sheet state and scope instead of callbacks.
                    PrinterConnectSelectorSheet(printerState, printerScope)
                }
            }
        }) { printerState, printerScope ->
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                PageContent(vm)
            },
            backgroundColor = Color.White,
        ) { padding ->
            AddPrinterBody(padding, vm, currentPage, printerScope, printerState)
        }
    }

    // Cancel and dismiss both clear showDialog. Confirm hands the activity to saveAndFinish and
    // does not clear the flag itself.
    if (vm.showDialog.value) {
        CommonDialog(
            visible = true,
            title = stringResource(R.string.printer_delete_printer_confirm),
            onConfirm = {
                vm.saveAndFinish(activity)
            },
            onCancel = {
                vm.showDialog.value = false
            },
            onDismissRequest = { vm.showDialog.value = false },
        )
    }
    // This is an info dialog with a single button. Confirm and dismiss both just clear the flag.
    if (vm.showPrinterModeDialog.value) {
        CommonDialog(
            visible = true,
            title = stringResource(R.string.printer_printer_mode),
            message = stringResource(R.string.printer_printer_mode_tips),
            confirmText = stringResource(R.string.common_got_it),
            arrangement = ButtonArrangement.Single,
            onConfirm = {
                vm.showPrinterModeDialog.value = false
            },
            onDismissRequest = { vm.showPrinterModeDialog.value = false },
        )
    }
    // Both callbacks clear the same flag, so any way of closing the dialog hides it.
    if (vm.showLanIpTipsDialog.value) {
        LanIpTipsDialog(
            onConfirm = { vm.showLanIpTipsDialog.value = false },
            onDismissRequest = { vm.showLanIpTipsDialog.value = false },
        )
    }
}

/**
 * Two text labels are styled as outlined buttons. clip, background and border all use
 * AppShapes.button. The click handler is added before padding, so the padded area is part of the
 * touch target.
 */
@Composable
fun AppBarActionView() {
    val vm = viewModel<AddPrinterViewModel>()
    Row(
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.kiosk_printer_test), modifier = Modifier
                .clip(AppShapes.button)
                .background(
                    Color.White, AppShapes.button
                )
                .border(
                    1.dp, ThemeColors.colorP, AppShapes.button
                )
                .clickableNoIndication {
                    // The print test is started through the shared view model.
                    vm.printTest()
                }
                .padding(horizontal = 20.dp, vertical = 15.dp),
            style = AppTypography.button.copy(color = ThemeColors.colorE)
        )

        Text(
            text = stringResource(R.string.common_delete), modifier = Modifier
                .clip(AppShapes.button)
                .background(
                    Color.White, AppShapes.button
                )
                .border(
                    1.dp, ThemeColors.colorP, AppShapes.button
                )
                .clickableNoIndication {
                    // The delete confirmation in AddPrinterPage shows when vm.showDialog is set.
                    vm.openDialog()
                }
                .padding(horizontal = 20.dp, vertical = 15.dp),
            style = AppTypography.button.copy(color = ThemeColors.colorE)
        )

    }
}

/**
 * This slider edits defaultPrintWidth in pixels over 100 to 1000. The value lives in the view
 * model, so it keeps its state outside this composable.
 */
@Composable
fun CustomSteppedSlider() {
    val vm = viewModel<AddPrinterViewModel>()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp, vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // toInt truncates the float for display. For example, a value of 456.7 reads as 456px.
        Text(
            text = "${stringResource(R.string.printer_width)}: ${vm.defaultPrintWidth.value.toInt()}px",
            fontSize = 24.sp
        )
        // The slider has no steps, so dragging gives fractional widths. On release, (v /
        // 1).toInt() * 1f snaps the value down to a whole number. For example, 456.7 becomes
        // 456.0. Dividing and multiplying by 1 set the snap size to one pixel.
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // This fixed label matches the lower end of valueRange. It and the "1000px" label must
            // change along with the range.
            Text(
                text = "100px", fontSize = 24.sp
            )
            // 滑块部分
            Slider(
                value = vm.defaultPrintWidth.value,
                onValueChange = {
                    vm.defaultPrintWidth.value = it
                },
                onValueChangeFinished = {
                    vm.defaultPrintWidth.value = (vm.defaultPrintWidth.value / 1).toInt() * 1f
                },
                valueRange = 100f..1000f,
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 8.dp),
                colors = SliderDefaults.colors(
                    thumbColor = ThemeColors.defaultColor,
                    activeTrackColor = ThemeColors.defaultColor,
                    inactiveTrackColor = ThemeColors.colorP
                )
            )
            // This label mirrors the upper bound of valueRange.
            Text(
                text = "1000px", fontSize = 24.sp
            )

        }
    }
}

/**
 * Shows a title, an optional subtitle and a switch. The caller owns the MutableState, so a toggle
 * here changes the caller's value directly.
 */
@Composable
fun PrintedSwitchView(
    mainName: String, subName: String? = null, switchValue: MutableState<Boolean>
) {

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Color.White
            )
            .padding(horizontal = 32.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = mainName,
                style = AppTypography.title.copy(color = ThemeColors.colorH)
            )
            // The safe call gives null when subName is null, so the condition goes through isTrue
            // on a nullable Boolean. The ?: "" below is there only to satisfy the type, because
            // this check does not smart-cast subName.
            if (subName?.isNotEmpty().isTrue()) {
                Text(
                    text = subName ?: "",
                    modifier = Modifier.padding(top = 4.dp),
                    style = AppTypography.caption.copy(color = ThemeColors.colorG)
                )
            }
        }
        // The switch is fixed at 80 by 50 dp and shows switchValue.value. Each click flips the
        // shared state.
        CommonSwitcher(
            width = 80.dp, height = 50.dp, checked = switchValue.value
        ) {
            switchValue.value = !switchValue.value
        }
    }
}

/**
 * This is a 1 dp rule inset 16 dp from the start edge, used to separate rows.
 */
@Composable
internal fun PrinterDivider() {
    Divider(
        modifier = Modifier
            .padding(start = 16.dp)
            .fillMaxWidth()
            .height(1.dp),
        color = ThemeColors.colorR,
    )
}
