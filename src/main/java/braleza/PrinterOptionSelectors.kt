/*
 * Three bottom-sheet pickers share one private list builder. Each passes its options, the current
 * choice, a label function and two callbacks. OptionSheet draws one white tappable row per option
 * inside CommonOptionSheetContentView and highlights the row that matches the choice. It hands
 * taps to the select callback and closes nothing itself.
 */
package braleza

import addprinter.util.PrinterLabels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_common.ui.view.CommonOptionSheetContentView
import printer.PrinterWidths
import ui.clickeffect.clickableNoIndication

/**
 * Bottom-sheet list of the printer brands; a tap hands the brand code to onNameChange.
 */
@Composable
fun PrinterBrandSelector(selectedBrand: String, onNameChange: (String) -> Unit, onConfirm: () -> Unit) {
    // The options are brand codes and the rows show PrinterLabels.brandLabel of each code;
    // onConfirm is wired to the sheet's cancel control.
    OptionSheet(PrinterLabels.brands, selectedBrand, PrinterLabels::brandLabel, onNameChange, onConfirm)
}

/**
 * Bottom-sheet list of the connect methods of a universal printer (Bluetooth, LAN, USB).
 */
@Composable
fun PrinterConnectMethodSelector(selectedMethod: String, onMethodChange: (String) -> Unit, onCancel: () -> Unit) {
    OptionSheet(PrinterLabels.connectMethods, selectedMethod, PrinterLabels::connectMethodLabel, onMethodChange, onCancel)
}

/**
 * Bottom-sheet list of the print resolutions the bitmap mode knows the dot widths of.
 */
@Composable
fun PrinterResolutionSelector(selectedResolution: String, onResolutionChange: (String) -> Unit, onBack: () -> Unit) {
    // The keys of paperWidths58mm serve as both options and labels, in that map's key order, so
    // only a resolution in that map can be picked.
    OptionSheet(PrinterWidths.paperWidths58mm.keys.toList(), selectedResolution, { it }, onResolutionChange, onBack)
}

@Composable
private fun OptionSheet(
    options: List<String>,
    selected: String,
    label: (String) -> String,
    onSelect: (String) -> Unit,
    onCancel: () -> Unit
) {
    CommonOptionSheetContentView(cancelOnClick = onCancel) {
        options.forEach { option ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .clickableNoIndication { onSelect(option) }
                    .padding(vertical = 32.dp),
                contentAlignment = Alignment.Center
            ) {
                // A row is highlighted only when its option string equals selected exactly; with
                // no match, every row uses colorC.
                Text(
                    text = label(option),
                    style = AppTypography.body.copy(
                        color = if (option == selected) ThemeColors.defaultColor else ThemeColors.colorC
                    )
                )
            }
        }
    }
}
