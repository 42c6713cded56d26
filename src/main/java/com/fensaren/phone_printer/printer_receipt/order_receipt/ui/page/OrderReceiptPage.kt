/*
 * Shows each receipt model from OrderReceiptViewModel as a row with its paper type name and a
 * quantity stepper, above a bottom Save button. Each row keeps its own on-screen count and, on
 * every step, writes the new value back into that model's quantity through a callback. The Save
 * button passes the current activity to finishWithSelectedReceipts, so the quantities edited in
 * the rows are what that call sees.
 */
package com.fensaren.phone_printer.printer_receipt.order_receipt.ui.page

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.CommonButton
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.bluetooth_printer.printer.model.getPaperTypeName
import com.fensaren.phone_printer.printer_receipt.order_receipt.view_model.OrderReceiptViewModel
import ui.clickeffect.clickableNoIndication

@Composable
fun OrderReceiptPage() {
    // The cast requires the composable to run with an Activity as its local context; any other
    // context fails the cast with a ClassCastException.
    val activity = LocalContext.current as Activity
    // viewModel returns the instance held by the nearest ViewModelStoreOwner, so the edited
    // quantities survive recomposition rather than being rebuilt each time.
    val model = viewModel<OrderReceiptViewModel>()
    Scaffold(
        modifier = Modifier
            .fillMaxSize(),
        topBar = OrderReceiptAppBar.content,
        bottomBar = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Divider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp),
                    color = ThemeColors.colorR,
                )
                CommonButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White)
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    text = stringResource(id = R.string.common_save),
                    size = ButtonSize.Large,
                    onClick = { model.finishWithSelectedReceipts(activity) }
                )
            }
        },
        backgroundColor = Color.White
    ) { paddingValues ->
        LazyColumn(
            contentPadding = paddingValues,
            modifier = Modifier
                .fillMaxSize(),
        ) {
            // Each lambda captures its own item, so a row's callback writes only to the model
            // shown in that row; items carry no key, so rows are identified by position.
            items(model.orderReceiptModels) {
                ReceiptConfigItem(
                    it.getPaperTypeName(),
                    it.quantity
                ) { newCount ->
                    it.quantity = newCount
                }
            }
        }
    }
}

@Composable
private fun ReceiptConfigItem(name: String, count: Int, onCountChanged: (newCount: Int) -> Unit) {
    // remember has no key, so count is read only on the row's first composition; if the quantity
    // starts at 2, later outside changes to it are not shown until the row leaves composition.
    val innerCount = remember {
        mutableStateOf(count)
    }
    val iconSize = 30.dp
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // weight(1f) makes the name take the leftover width, pushing the stepper to the right
        // edge.
        Text(
            modifier = Modifier.weight(1f),
            text = name,
            style = AppTypography.body.copy(color = ThemeColors.colorC)
        )
        // The count stays between 0 and 5
        Image(
            painter = painterResource(if (innerCount.value == 0) R.drawable.ic_printer_sub_unable else R.drawable.ic_printer_sub_enable),
            contentDescription = null,
            modifier = Modifier
                .size(iconSize)
                .clickableNoIndication {
                    // The guard keeps the count from going negative: at 1 a tap gives 0 and
                    // reports 0, and a further tap does nothing, though the disabled icon still
                    // receives clicks.
                    if (innerCount.value > 0) {
                        innerCount.value--
                        onCountChanged(innerCount.value)
                    }
                }
        )
        Text(
            text = innerCount.value.toString(),
            style = AppTypography.body.copy(color = ThemeColors.colorC)
        )
        // The icon switches to its disabled form once the count reaches 5, matching the guard in
        // the click handler below.
        Image(
            painter = painterResource(if (innerCount.value >= 5) R.drawable.ic_printer_add_unable else R.drawable.ic_printer_add_enable),
            contentDescription = null,
            modifier = Modifier
                .size(iconSize)
                .clickableNoIndication {
                    // At 4 a tap raises the count to 5 and reports 5, and any tap at 5 is ignored,
                    // so the callback never sees a value above 5.
                    if (innerCount.value < 5) {
                        innerCount.value++
                        onCountChanged(innerCount.value)
                    }
                }
        )
    }
}
