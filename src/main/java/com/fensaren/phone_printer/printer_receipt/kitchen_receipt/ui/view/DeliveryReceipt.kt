/*
 * Renders a delivery-receipt row with a minus/plus stepper for a quantity, a title line below it,
 * and a divider after the column. The count lives in local Compose state seeded from the view
 * model's deliveryReceipt.quantity. Each tap that changes it updates the local state first, then
 * writes the same value back to the view model. Both taps are guarded so stepping stays within 0
 * to 5, and the icons switch to their "unable" drawables at those limits.
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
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
fun DeliveryReceipt() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so other code
    // using that view model under the same owner sees the quantity written here.
    val viewModel = viewModel<ElreNorViewModel>()

    // The view-model value is read only when this state is first created; after that the local
    // state drives the shown number and icons, and assigning it recomposes them.
    var quantity by remember {
        mutableStateOf(viewModel.deliveryReceipt.quantity)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 16.dp,
                end = 16.dp,
                top = 16.dp,
                bottom = 20.dp,
            ),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the label the leftover width, pushing the stepper to the row's end.
            Text(
                modifier = Modifier.weight(1f),
                text = stringResource(id = R.string.printer_preparation_receipt_delivery),
                style = AppTypography.body.copy(
                    color = ThemeColors.colorC,
                ),
            )

            Image(
                modifier = Modifier
                    .size(30.dp)
                    .clickableNoIndication {
                        // At 0 the tap does nothing, matching the disabled minus icon; from 1 it
                        // goes to 0 and stores 0.
                        if (quantity > 0) {
                            quantity -= 1
                            viewModel.deliveryReceipt.quantity = quantity
                        }
                    },
                painter = painterResource(
                    id = if (quantity == 0) R.drawable.ic_printer_sub_unable
                    else R.drawable.ic_printer_sub_enable
                ),
                contentDescription = null,
            )

            Text(
                text = quantity.toString(),
                style = AppTypography.body.copy(
                    color = ThemeColors.colorC,
                ),
            )

            Image(
                modifier = Modifier
                    .size(30.dp)
                    .clickableNoIndication {
                        // From 4 a tap gives 5 and stores it; at 5 the tap is ignored and the plus
                        // icon shows as unable.
                        if (quantity < 5) {
                            quantity += 1
                            viewModel.deliveryReceipt.quantity = quantity
                        }
                    },
                painter = painterResource(
                    id = if (quantity >= 5) R.drawable.ic_printer_add_unable
                    else R.drawable.ic_printer_add_enable
                ),
                contentDescription = null,
            )
        }

        Text(
            text = stringResource(id = R.string.printer_online_print_all),
            style = AppTypography
                .title
                .copy(
                    color = ThemeColors.colorF,
                ),
        )
    }

    // Emitted after the Column rather than inside it, so it sits below the padded block, indented
    // 16dp on the start side.
    Divider(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .padding(start = 16.dp),
        color = ThemeColors.colorR,
    )
}
