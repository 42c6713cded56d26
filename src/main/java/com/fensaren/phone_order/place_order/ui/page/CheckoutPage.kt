/*
 * The order as the backend priced it (NewConfirmOrderViewModel.calculateOrder): the cart lines,
 * the total, a remark, and the buttons back to the menu and on to payment. Dishes the backend
 * refused (out of stock or no longer valid) are offered for removal in DishesOutOfStockDialog.
 */
package com.fensaren.phone_order.place_order.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import app.confirm_order.view.ConfirmDishesItem
import app.confirm_order.view.DishesOutOfStockDialog
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_common.ui.base.BaseActivity
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.CommonButton
import com.fensaren.phone_order.R
import com.fensaren.phone_order.confirm_order.view_model.NewConfirmOrderViewModel
import com.fensaren.phone_order.place_order.ui.view.RemarkDialog
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import com.fensaren.project_common.utils.PriceFormatter
import ui.clickeffect.clickableNoIndication

/**
 * The page reads totalAmount, calculateResult, showError and dishesUpdated as Compose state, so a
 * change to any of them recomposes it.
 */
@Composable
fun showCheckoutPage() {
    // Both view models come from the current ViewModelStoreOwner, so other composables under that
    // owner that ask for these types get the same instances.
    val vm = viewModel<PlaceOrderViewModel>()
    val confirmVm = viewModel<NewConfirmOrderViewModel>()
    // The cast throws ClassCastException unless the hosting context is a BaseActivity.
    val activity = LocalContext.current as BaseActivity
    val dishes = confirmVm.carDishes
    // The empty click handler consumes taps on blank areas, so they do not reach anything drawn
    // beneath this page.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .clickableNoIndication { }
    ) {
        Column(Modifier.fillMaxSize()) {
            // weight(1f) gives the scrolling list all the height left after the total row and the
            // button row, which keeps those two rows at the bottom.
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(40.dp)
            ) {
                // The flag is false for every dish equal to the last element, so a duplicate of
                // the last dish also gets false. With an empty list the loop never runs, so last()
                // is never called.
                dishes.forEach { dish ->
                    ConfirmDishesItem(PaddingValues(0.dp), dish != dishes.last(), dish, null)
                }
            }
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(40.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(stringResource(R.string.total), style = AppTypography.title.copy(color = ThemeColors.colorC))
                // The amount comes from totalAmount, not from a sum of the lines drawn above.
                Text(
                    PriceFormatter.formatWithSymbol(confirmVm.totalAmount.value),
                    style = AppTypography.price.copy(color = ThemeColors.colorC)
                )
            }
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(Color.Black)
                    .padding(40.dp),
                horizontalArrangement = Arrangement.spacedBy(40.dp)
            ) {
                CommonButton(text = stringResource(R.string.kiosk_back), onClick = ResetFormAction(confirmVm))
                CommonButton(text = stringResource(R.string.order_remark), style = ButtonStyle.OutlineAccent, onClick = ShowLoadingAction(confirmVm))
                // enabled and onClick both check calculateResult. The click check reads the value
                // at tap time, so a tap after the result clears starts nothing.
                CommonButton(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.kiosk_to_pay),
                    enabled = confirmVm.calculateResult.value != null,
                    onClick = {
                        if (confirmVm.calculateResult.value != null) StartPaymentAction(vm, confirmVm, activity).invoke()
                    }
                )
            }
        }
        // These dialogs come after the Column in the Box, so they draw over the page. If both
        // flags are true, both show, with the second on top.
        if (confirmVm.showError.value) {
            RemarkDialog()
        }
        if (confirmVm.dishesUpdated.value) {
            DishesOutOfStockDialog()
        }
    }
}
