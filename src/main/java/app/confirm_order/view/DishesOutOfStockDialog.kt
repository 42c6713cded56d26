/*
 * Shows a full-screen dimmed mask with a white card telling the user the order failed because some
 * selected dishes were updated, and it lists those dishes from
 * NewConfirmOrderViewModel.selectedDishes. The card offers three exits: tapping the mask, tapping
 * the close icon, or tapping the reorder button. Every exit sets model.dishesUpdated to false.
 * Reorder first removes the listed dishes from the confirm-order model, then removes their cart
 * entries through PlaceOrderViewModel.
 */
package app.confirm_order.view

import androidx.compose.foundation.layout.PaddingValues

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.CommonButton
import com.fensaren.phone_order.R
import com.fensaren.phone_order.confirm_order.view_model.NewConfirmOrderViewModel
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import ui.clickeffect.clickableNoIndication

@Composable
fun DishesOutOfStockDialog() {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so both models
    // share state with other composables under the same owner.
    val model = viewModel<NewConfirmOrderViewModel>()
    val placeOrderViewModel = viewModel<PlaceOrderViewModel>()
    // The count in the message, the rendered rows and the reorder removal all read this single
    // list.
    val list = model.selectedDishes

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ThemeColors.colorS)
            .clickableNoIndication {
                // A tap on the mask outside the card clears the flag, the same as the close icon
                // does.
                model.dishesUpdated.value = false
            },
        contentAlignment = Alignment.Center
    ) {
        // The card has a fixed width of 820dp, and its height is capped at 1720dp.
        Box(
            modifier = Modifier
                .width(820.dp)
                .heightIn(max = 1720.dp)
                .clip(AppShapes.large)
                .background(Color.White)
                // Consumes clicks so they don't reach the mask and close the dialog
                .clickableNoIndication {
                },
            contentAlignment = Alignment.TopStart
        ){
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 60.dp, vertical = 124.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = stringResource(R.string.confirm_order_order_failed), style = AppTypography.title.copy(color = ThemeColors.colorC))
                // The list size is passed as a string format argument, so a list of 3 dishes fills
                // the placeholder with "3".
                Text(text = stringResource(R.string.confirm_order_product_updated, list.size.toString()), modifier = Modifier.padding(top = 20.dp), textAlign = TextAlign.Center, style = AppTypography.body.copy(color = ThemeColors.colorC))
                // Capping this column at 1198dp lets a long list scroll while the title and button
                // stay in place.
                Column(
                    modifier = Modifier.heightIn(max = 1198.dp)
                        .padding(top = 40.dp)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    list.forEach {
                        // The second argument is false only for an item equal to list.last(). With
                        // three distinct dishes, the first two get true.
                        ConfirmDishesItem(PaddingValues(0.dp), it != list.last(), it, null)
                    }
                }
                // The same list is sent to both models. The cart removal is keyed by each dish's
                // shoppingCarId.
                CommonButton(
                    modifier = Modifier.padding(top = 60.dp).fillMaxWidth(),
                    text = stringResource(R.string.confirm_order_reorder),
                    style = ButtonStyle.Primary,
                    size = ButtonSize.Medium,
                    onClick = {
                        model.removeInvalidDishes(list)
                        placeOrderViewModel.removeCartDishes(list.map { it.shoppingCarId }.toTypedArray())
                        model.dishesUpdated.value = false
                    }
                )
            }

            // The close icon is drawn after the column, so it sits above the top-end corner of the
            // card. It has no content description.
            Image(
                painterResource(R.drawable.icon_common_dialog_close),
                null,
                Modifier.size(100.dp).align(Alignment.TopEnd)
                    .clickableNoIndication {
                        // Closing here does not remove any dishes. It only clears the flag.
                        model.dishesUpdated.value = false
                    }
            )
        }
    }

}
