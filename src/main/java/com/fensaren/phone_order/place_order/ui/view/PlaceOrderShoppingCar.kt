/*
 * Renders a cart panel fixed at half the screen height, with a title bar showing the entry count
 * and a close button, and below it either the cart list or an empty-cart message. Both composables
 * call viewModel(), which returns the instance kept by the nearest ViewModelStoreOwner, so under
 * one owner they read the same cartDishes. The close callback runs from three places: the title's
 * close button, the list, and an effect that fires once the cart is empty.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import com.blankj.utilcode.util.ScreenUtils
import ui.clickeffect.clickableNoIndication
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

/**
 * The caller owns dismissal: every exit path here only calls close.
 */
@Composable
fun PlaceOrderShoppingCar(close:() -> Unit) {
    // half of the screen height
    val maxH = ScreenUtils.getScreenHeight() / 2
    // Screen height is in pixels and is integer-halved before conversion, e.g. 1920 px gives 960
    // px, which is 480.dp at density 2.0.
    val maxHDp = with(LocalDensity.current) { (maxH).toDp() }

    val viewModel: PlaceOrderViewModel = viewModel()
    val orders = viewModel.cartDishes
    //空了关闭界面
    LaunchedEffect(viewModel.cartDishes.size){
        // Keyed on the entry count, so the effect reruns on each size change. It also runs on
        // first composition, so opening with an empty cart closes at once.
        if(viewModel.cartDishes.isEmpty()){
            close()
        }
    }
    Column(modifier = Modifier
        .fillMaxWidth()
        .height(maxHDp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        //title
        PlaceOrderShoppingCarTitleView { close() }
        //list
        if(orders.isNotEmpty()) {
            ShoppingCartListView(close = close)
        } else {
            // Fallback for when the cart is empty, shown until the effect's close() dismisses the
            // panel.
            Box(modifier = Modifier.fillMaxSize().background(Color.White), contentAlignment = Alignment.Center) {
                Text(text = stringResource(id = R.string.your_cart_is_empty),
                    style = AppTypography.body.copy( color = ThemeColors.colorD))
            }
        }
    }
}


/**
 * Draws a 90dp row: a rounded tab on the left and, on the right, a close button above a divider.
 */
@Composable
fun PlaceOrderShoppingCarTitleView(close:() -> Unit) {
    val viewModel: PlaceOrderViewModel = viewModel()
    Row(modifier = Modifier
        .height(90.dp)
        .fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Modifier order matters here. The 12dp top padding sits before the background, leaving a
        // transparent gap above a 78dp tab. The paddings after the background act as inner
        // spacing.
        Row(modifier = Modifier
            .padding(top = 12.dp)
            .widthIn(min = 280.dp)
            .fillMaxHeight()
            .background(
                color = ThemeColors.colorState,
                shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
            )
            .padding(horizontal = 40.dp)
            .padding(vertical = 20.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            Image(painter = painterResource(id = R.drawable.ic_shopping_cart_add_more_white), contentDescription = null, modifier = Modifier.size(40.dp))
            // The count is the number of values in cartDishes, e.g. three entries read as the
            // title followed by " (3)".
            Text(text = stringResource(id = R.string.kiosk_my_cart) + " (${viewModel.cartDishes.values.size})", style = AppTypography.title.copy(color = Color.White))
        }

        // SpaceBetween puts the close button at the top and the divider at the bottom, level with
        // the tab's lower edge.
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.SpaceBetween, horizontalAlignment = Alignment.End) {
            val borderShare = AppShapes.button
            var modifier = Modifier
                .padding(end = 30.dp)
                .widthIn(min = 100.dp)
                .border(width = 1.dp, color = Color.White, shape = borderShare)
                .background(color = Color.Transparent)
                .padding(vertical = 16.dp)
                .padding(horizontal = 20.dp)
            // The click modifier is added after all the paddings, so the tap target is only the
            // text-and-icon area inside them.
            Row(modifier = modifier.clickableNoIndication(onClick = { close() }), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                Text(text = stringResource(id = R.string.kiosk_close), style = AppTypography.button.copy(color = Color.White))
                Image(painter = painterResource(id = R.drawable.ic_close_white), contentDescription = null, modifier = Modifier.size(28.dp))
            }
            // Same color as the tab, so the tab and this 10dp strip join into one band.
            Divider(color = ThemeColors.colorState, thickness = 10.dp)
        }
    }
}
