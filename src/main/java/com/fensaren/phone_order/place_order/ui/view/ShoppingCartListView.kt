/*
 * Shows the cart as a white, vertically scrolling column with one ShoppingCartItemView per dish in
 * the view model's cartDishes, separated by indented dividers. The view model comes from
 * viewModel(), so it is the instance scoped to the current ViewModelStoreOwner and is shared with
 * other composables under that owner. The close callback is passed through unchanged to every item
 * view.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import app.theme.ThemeColors

@Composable
fun ShoppingCartListView(modifier: Modifier = Modifier.fillMaxSize() , close: () -> Unit) {
    val viewModel: PlaceOrderViewModel = viewModel()
    val dishes = viewModel.cartDishes
    Column(
        modifier = modifier
            .background(color = Color.White)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        dishes.values.forEachIndexed { index, item ->
            ShoppingCartItemView(item.dish.img, item, item.price.value.toLong(), close)
            // Dividers go only between rows. With three dishes, indexes 0 and 1 get a divider and
            // index 2 does not, and an empty cart draws nothing.
            if (dishes.size - 1 != index) {
                Divider(color = ThemeColors.colorL, startIndent = 40.dp, thickness = 1.dp)
            }
        }
    }
}
