/*
 * Draws a white header bar for product selection, with a tappable select-all toggle on the left
 * and a selected-of-total counter on the right. Both parts read the same
 * ElreNorSelectProductViewModel, taken from the nearest ViewModelStoreOwner, so they show whatever
 * selection other views under that owner have made. A tap first asks the view model whether
 * everything is selected, then either clears the selection or selects all. The checkbox icon and
 * the counter are read from the view model again each time the bar recomposes.
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.ElreNorSelectProductViewModel
import ui.clickeffect.clickableNoIndication

@Composable
fun TopSelectAllView() {
    val selectProductViewModel: ElreNorSelectProductViewModel = viewModel()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .height(58.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Only the icon and label respond to taps; the spacer and counter do not.
        Row(
            modifier = Modifier.clickableNoIndication {
                // Toggle example: with 3 of 3 dishes selected, a tap clears the selection; with 2
                // of 3 selected, a tap selects all.
                if (selectProductViewModel.isAllSelected()) selectProductViewModel.clearSelection() else selectProductViewModel.selectAll()
            },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The checked icon shows only when isAllSelected() returns true, so a partial
            // selection shows the unchecked icon.
            Image(
                painter = painterResource(if (selectProductViewModel.isAllSelected()) R.drawable.ic_printer_selected else R.drawable.ic_printer_unselected),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
            Text(
                text = stringResource(R.string.printer_select_all),
                style = AppTypography.label.copy(color = ThemeColors.colorC)
            )
        }
        // Takes all remaining width, which pushes the counter to the right edge.
        Spacer(Modifier.weight(1f))
        // Arguments alternate between value and style: the label with two trailing spaces, then
        // the number of selected ids, then the total dish count, each with its own span colour.
        QuantityCountTextView(
            stringResource(R.string.printer_selected) + "  ",
            SpanStyle(color = ThemeColors.colorD, fontSize = AppTypography.label.fontSize),
            selectProductViewModel.selectedSpuIds.size,
            SpanStyle(color = ThemeColors.colorC, fontSize = AppTypography.label.fontSize),
            selectProductViewModel.allDishes.size,
            SpanStyle(color = ThemeColors.colorD, fontSize = AppTypography.label.fontSize)
        )

    }
}
