/*
 * Shows the split-order checkout screen, backed by a SplitOrderViewModel fetched with viewModel()
 * in each composable, so both calls return the same instance for the same owner. SplitOrderPage
 * picks a view from the model's loadState, and only the Completed state builds the real content.
 * That content reads the order's table number, the tips flag and the dish map. Each dish row sends
 * select, decrease and increase actions back to the model by dish_id. The tips banner hides itself
 * by clearing the model's enabled flag.
 */
package app.splitorder

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import ui.clickeffect.clickableNoIndication
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.split_order.view_model.SplitOrderViewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.CommonAppBar
import com.fensaren.phone_common.ui.view.CommonEmpty
import com.fensaren.phone_common.ui.view.CommonLoading
import splitorder.ui.SplitDishItem
import splitorder.ui.SplitOrderBottomBar

@Composable
fun SplitOrderPage() {
    val viewModel: SplitOrderViewModel = viewModel()
    // Any state other than Loading or Completed, including failures, falls through to the empty
    // view pushed 140dp down.
    when (viewModel.loadState) {
        LoadState.Loading -> CommonLoading(modifier = Modifier.fillMaxSize())
        LoadState.Completed -> SplitOrderCompletedContent()
        else -> CommonEmpty(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 140.dp)
        )
    }
}

@Composable
fun SplitOrderCompletedContent() {
    val viewModel: SplitOrderViewModel = viewModel()
    // The host context must be an Activity: the cast throws otherwise, and the cancel action needs
    // it to finish the screen.
    val activity = LocalContext.current as Activity
    // A missing order, table or table_num gives an empty string, which ifBlank below swaps for the
    // checkout title; a whitespace-only number does the same.
    val tableNum = viewModel.orderDetail?.table?.table_num ?: ""
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            CommonAppBar(
                title = tableNum.ifBlank { stringResource(R.string.checkout_title) },
                actions = {
                    Text(
                        text = stringResource(R.string.checkout_cancel_split),
                        modifier = Modifier.clickableNoIndication { activity.finish() },
                        style = AppTypography.label.copy(color = ThemeColors.colorState)
                    )
                }
            )
        },
        bottomBar = {
            SplitOrderBottomBar()
        },
        backgroundColor = ThemeColors.colorR
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The banner shows only while enabled is true; closing it sets that flag to false on
            // the shared model.
            if (viewModel.enabled) {
                SplitOrderTips(
                    onClose = {
                        viewModel.enabled = false
                    }
                )
            }
            // weight(1f, false) caps the card at the height left below the banner without forcing
            // it to fill that space, so short lists stay compact and long ones scroll. Padding
            // comes before clip and background, so the white rounded card sits 12dp inside the
            // edges.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, false)
                    .verticalScroll(rememberScrollState())
                    .padding(12.dp)
                    .clip(AppShapes.card)
                    .background(Color.White),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // hasNext hides the divider after the last row only: with 3 dishes, indexes 0 and
                // 1 get a divider and index 2 does not. An empty map draws an empty card.
                viewModel.dishes.values.forEachIndexed { index, dish ->
                    val hasNext = index < viewModel.dishes.size - 1
                    SplitDishItem(
                        splitDish = dish,
                        selectDish = {
                            viewModel.toggleDishSelection(dish.dish_id)
                        },
                        subSelectedDish = {
                            viewModel.decreaseDishQuantity(dish.dish_id)
                        },
                        addSelectedDish = {
                            viewModel.increaseDishQuantity(dish.dish_id)
                        },
                        showDivider = hasNext
                    )
                }
            }
        }
    }
}

@Composable
private fun SplitOrderTips(
    onClose: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(ThemeColors.colorV)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text all width not taken by the 16dp icon, so long tips wrap
        // instead of pushing the icon off screen.
        Text(
            modifier = Modifier
                .weight(1f),
            text = stringResource(R.string.checkout_select_products_checkout),
            style = AppTypography.caption.copy(color = ThemeColors.colorState)
        )
        // The close icon has no content description, so accessibility services get no label for
        // it.
        Image(
            painter = painterResource(R.drawable.ic_split_tips_close),
            modifier = Modifier
                .size(16.dp)
                .clickableNoIndication{
                    onClose.invoke()
                },
            contentDescription = null
        )
    }
}
