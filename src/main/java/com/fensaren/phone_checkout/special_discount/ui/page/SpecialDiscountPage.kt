/*
 * Builds the special discount screen in Compose: a modal bottom sheet wraps a Scaffold whose body
 * lists the selected dishes and whose bottom bar shows the total discount and the action buttons.
 * Each composable here calls viewModel<SpecialDiscountViewModel>(), which returns the one instance
 * held by the nearest ViewModelStoreOwner, so the list, bottom bar and sheet share state. Row taps
 * go to the toggle and remove methods. The set-discount button opens the sheet, and the sheet's
 * choice goes to applyDiscount before the sheet hides. Save and exit hands the host activity to
 * finishWithResult.
 */
package com.fensaren.phone_checkout.special_discount.ui.page

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.theme.AppTypography
import app.theme.ThemeColors
import checkout.specialdiscount.ui.SpecialDiscountListItemParentView
import checkout.specialdiscount.ui.selectSpecialDiscountSheet
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.CommonModalBottomSheetLayout
import com.fensaren.phone_common.ui.view.CommonButton
import com.fensaren.phone_common.ui.view.showSheet
import com.fensaren.project_common.utils.PriceFormatter
import kotlinx.coroutines.launch

@Composable
internal fun PageContentView(bottomPadding: Dp) {
    // Resolves to the same view model instance that SpecialDiscountPage holds, so changes made
    // from these rows show up in the bottom bar's total and button state.
    val viewModel = viewModel<SpecialDiscountViewModel>()
    // The bottom padding comes from the Scaffold's inner padding, so the last rows can scroll
    // clear of the bottom bar instead of sitting under it.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = bottomPadding)
    ) {
        // Two fixed header rows, the tips and then the discount title, always come before the dish
        // rows.
        item(content = SpecialDiscountPageLambdas.tipsLambda)
        item(content = SpecialDiscountPageLambdas.discountTitleLambda)
        itemsIndexed(viewModel.selectedDishes) { index, item ->
            if (index != 0) {
                Divider(
                    startIndent = 12.dp,
                    color = ThemeColors.colorR
                )
            }
            // selectIds is rebuilt from the keys of selectedByUid whenever this row recomposes. A
            // parent click passes a group of dishes, a sub-item click passes one dish, and delete
            // removes that dish's discount.
            SpecialDiscountListItemParentView(
                item = item,
                selectIds = viewModel.selectedByUid.keys.toList(),
                useTotalAmount = viewModel.inclusiveTax,
                onParentClick = { dishes ->
                    viewModel.toggleSelectedDishes(dishes)
                },
                onSubItemClick = { dish ->
                    viewModel.toggleSelectedDish(dish)
                },
                onItemDelete = { dish ->
                    viewModel.removeDiscount(dish)
                }
            )
        }
    }
}

/**
 * Shows the pay-special-discount label and the total deducted, on one 48dp row.
 */
@Composable
fun SpecialDiscountBottomBarView(totalPrice: Long) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .height(48.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the label take all spare width, which pushes the amount to the end of
        // the row.
        Text(
            text = stringResource(id = R.string.pay_special_discount),
            style = AppTypography.label.copy(color = ThemeColors.colorC),
            modifier = Modifier.weight(1f)
        )
        // The minus sign is prepended to whatever PriceFormatter returns for totalPrice, so the
        // total always reads as a deduction.
        Text(
            text = "-" + PriceFormatter.formatWithSymbol(totalPrice),
            style = AppTypography.amount.copy(color = ThemeColors.colorI)
        )
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun SpecialDiscountPage() {
    val viewModel = viewModel<SpecialDiscountViewModel>()
    // The cast throws ClassCastException if the composition's context is not an Activity. The
    // activity is later passed to finishWithResult.
    val activity = LocalContext.current as Activity
    // While discountSettings is null, the sheet content renders nothing.
    CommonModalBottomSheetLayout(
        sheetContent = { state, scope ->
            viewModel.discountSettings?.let { settings -> selectSpecialDiscountSheet(
                settings,
                cancelOnClick = {
                    scope.launch {
                        // hide() is a suspend call, so it runs in the coroutine scope that the
                        // sheet layout supplies.
                        state.hide()
                    }
                },
                onClick = {
                    viewModel.applyDiscount(it)
                    scope.launch {
                        // applyDiscount runs before the hide coroutine is launched, so the chosen
                        // discount is applied whatever happens to the hide animation.
                        state.hide()
                    }
                }
            ) }
        },
        content = { state, scope ->
            Scaffold(
                modifier = Modifier.fillMaxSize(),
                topBar = SpecialDiscountPageLambdas.payLabelLambda,
                bottomBar = {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color.White),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Divider(
                            color = ThemeColors.colorR
                        )
                        // Reading totalPrice.value here ties this bar's recomposition to changes
                        // in the total.
                        SpecialDiscountBottomBarView(viewModel.totalPrice.value)
                        Divider(
                            color = ThemeColors.colorR
                        )
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The set-discount button is enabled only while at least one dish is
                            // selected, and its onClick checks the same flag again before opening
                            // the sheet.
                            val showSpecialDiscountButton = viewModel.selectedByUid.isNotEmpty()
                            // When loadingState is true, two equal-width buttons share the row: an
                            // outlined set-discount button and save-and-exit. Otherwise a single
                            // primary set-discount button fills the row.
                            if (viewModel.loadingState.value) {
                                CommonButton(
                                    modifier = Modifier.weight(1f),
                                    text = stringResource(R.string.pay_set_discount),
                                    style = ButtonStyle.OutlineAccent,
                                    size = ButtonSize.Large,
                                    enabled = showSpecialDiscountButton,
                                    onClick = {
                                        if (showSpecialDiscountButton) {
                                            scope.launch {
                                                // showSheet is launched in the layout's scope, in
                                                // the same way as the hide calls in the sheet.
                                                showSheet(state)
                                            }
                                        }
                                    }
                                )
                                // Only this branch offers save and exit, and it is enabled
                                // regardless of whether any dish is selected.
                                CommonButton(
                                    modifier = Modifier.weight(1f),
                                    text = stringResource(R.string.pay_save_and_exit),
                                    size = ButtonSize.Large,
                                    onClick = {
                                        viewModel.finishWithResult(activity)
                                    }
                                )
                            } else {
                                // Same guard and sheet opening as the outlined button, but styled
                                // as the primary action.
                                CommonButton(
                                    modifier = Modifier.weight(1f),
                                    text = stringResource(R.string.pay_set_discount),
                                    style = ButtonStyle.Primary,
                                    size = ButtonSize.Large,
                                    enabled = showSpecialDiscountButton,
                                    onClick = {
                                        if (showSpecialDiscountButton) {
                                            scope.launch {
                                                showSheet(state)
                                            }
                                        }
                                    }
                                )
                            }
                        }
                    }
                },
                content = {
                    PageContentView(it.calculateBottomPadding())
                }
            )
        }
    )

}
