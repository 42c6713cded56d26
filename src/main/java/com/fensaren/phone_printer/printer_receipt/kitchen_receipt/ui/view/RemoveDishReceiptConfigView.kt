/*
 * Renders a settings row where the user picks how many remove-dish receipts to print, from 0 to 5,
 * with minus and plus icons on either side of the current number. The count lives in the caller's
 * removeDishReceiptQuantityState. The row reads it to show the number and choose the icons, and
 * writes it on each tap. Each accepted tap also copies the new count into the shared
 * ElreNorViewModel. preparationQuantityState is only read, and only on decrement, where it is
 * passed along with the new count.
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.ElreNorViewModel
import ui.clickeffect.clickableNoIndication

@Composable
fun RemoveDishReceiptConfigView(
    preparationQuantityState: MutableState<Int>,
    removeDishReceiptQuantityState: MutableState<Int>
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so other
    // composables under the same owner see the quantities written here.
    val elreNorViewModel: ElreNorViewModel = viewModel()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = stringResource(R.string.print_remove_dishes_receipt),
            modifier = Modifier.weight(1f),
            style = AppTypography.title.copy(color = ThemeColors.colorC)
        )
        // Shows the disabled minus icon at 0, but the icon stays clickable, so only the guard
        // inside the click handler keeps the count from going negative.
        Image(
            painter = painterResource(if (removeDishReceiptQuantityState.value == 0) R.drawable.ic_printer_sub_unable else R.drawable.ic_printer_sub_enable),
            contentDescription = null,
            modifier = Modifier
                .size(30.dp)
                .clickableNoIndication {
                    // Decrement path: at 1 a tap gives 0 and calls setQuantities with the
                    // unchanged preparation count and 0; at 0 the tap does nothing.
                    if (removeDishReceiptQuantityState.value > 0) {
                        removeDishReceiptQuantityState.value -= 1
                        elreNorViewModel.setQuantities(
                            preparationQuantityState.value,
                            removeDishReceiptQuantityState.value
                        )
                    }
                }
        )
        Text(
            text = removeDishReceiptQuantityState.value.toString(),
            style = AppTypography.title.copy(color = ThemeColors.colorC)
        )
        // The upper limit of 5 appears here and in the click guard below; both must change
        // together or the icon and the allowed range disagree.
        Image(
            painter = painterResource(if (removeDishReceiptQuantityState.value >= 5) R.drawable.ic_printer_add_unable else R.drawable.ic_printer_add_enable),
            contentDescription = null,
            modifier = Modifier
                .size(30.dp)
                .clickableNoIndication {
                    if (removeDishReceiptQuantityState.value < 5) {
                        removeDishReceiptQuantityState.value += 1
                        // Unlike the minus path, this assigns only removeDishReceipt.quantity and
                        // does not pass the preparation count.
                        elreNorViewModel.removeDishReceipt.quantity = removeDishReceiptQuantityState.value
                    }
                }
        )
    }
}
