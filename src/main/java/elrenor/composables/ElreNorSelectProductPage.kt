/*
 * Renders a product-selection screen with Jetpack Compose, driven by a view model obtained through
 * viewModel(). The Scaffold body switches on the view model's load state: it shows nothing, a
 * loading indicator, the select-all bar above the category and dish lists, or an empty view for
 * any other state. The bottom confirm button is enabled only while selectedSpuIds is non-empty,
 * and clicking it passes the host Activity to finishWithSelection.
 */
package elrenor.composables

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.CommonDividerBottomView
import com.fensaren.phone_common.ui.view.CommonEmpty
import com.fensaren.phone_common.ui.view.CommonLoading
import com.fensaren.phone_common.ui.view.CommonButton
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.ui.view.DishCategoryListView
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.ui.view.DishListView
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.ui.view.TopSelectAllView
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.ElreNorSelectProductViewModel
import app.theme.ThemeColors

@Composable
fun ElreNorSelectProductPage() {
    // The cast requires LocalContext to be an Activity itself, because finishWithSelection
    // receives it below; any other Context type throws ClassCastException here.
    val ctx = LocalContext.current as Activity
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the same view
    // model is kept across recompositions instead of being recreated.
    val vm: ElreNorSelectProductViewModel = viewModel()
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = SelectProductComposables.selectProductLambda,
        bottomBar = {
            val hasSelect = vm.selectedSpuIds.isNotEmpty()
            CommonDividerBottomView {
                CommonButton(
                    Modifier.fillMaxWidth(),
                    text = stringResource(R.string.common_confirm),
                    size = ButtonSize.Large,
                    enabled = hasSelect,
                    onClick = {
                        if (hasSelect) {
                            // Guarded by the same hasSelect value that sets enabled, so an empty
                            // selection never reaches finishWithSelection from this button.
                            vm.finishWithSelection(ctx)
                        }
                    },
                )
            }
        },
        backgroundColor = ThemeColors.colorR,
        content = { paddingValue ->
            when (vm.loadState.value) {
                // In this state the body is left blank, with neither a spinner nor the empty view.
                LoadState.NoLoading -> {}

                LoadState.Loading -> {
                    CommonLoading(
                        modifier = Modifier
                            .fillMaxSize()
                    )
                }

                LoadState.Completed -> {
                    // The Scaffold's inner padding is not applied to the column here but handed
                    // down to the two lists.
                    PageContentView(paddingValue)
                }

                else -> {
                    // Every state other than the three listed falls here and shows the empty view,
                    // pushed 50dp down from the top.
                    CommonEmpty(
                        Modifier
                            .fillMaxSize()
                            .padding(top = 50.dp)
                    )
                }
            }
        },
    )
}

@Composable
private fun PageContentView(paddingValues: PaddingValues) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopSelectAllView()
        Divider(color = ThemeColors.colorR)
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The row places the category list and the dish list side by side, category list
            // first, and each receives the Scaffold padding.
            DishCategoryListView(paddingValues)
            DishListView(paddingValues)
        }
    }
}
