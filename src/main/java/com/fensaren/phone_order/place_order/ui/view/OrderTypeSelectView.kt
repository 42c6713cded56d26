/*
 * Builds the kiosk's order-type selection screen in Compose. OrderTypeSelectView fills the screen
 * with a background image, places one or two order-type buttons and the language setting view,
 * then overlays OrderHomeBottomView along the bottom edge. The bottom view reads the current store
 * from PlaceOrderViewModel to show its name and address. It also hosts three hidden multi-tap
 * gestures: opening the hardware self-test route, reporting logs tagged with the user id, and
 * setting the view model's showSignOut flag. Picking an order type only passes a fixed string key
 * to setOrderType on the view model.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.shop.model.ShopsItemLocationModel
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.ui.page.LanguageSettingView
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import kiosk.theme.KioskThemeManager
import app.log.ErrorReporter
import app.terminal.TerminalRoutes
import app.theme.AppTypography
import app.theme.ThemeColors
import ui.clickeffect.clickableNoIndication
import ui.clickeffect.rememberUrlPainter
import app.icons.IconScope
import app.icons.getOrderTakeOut
import app.icons.icOrderDineIn

/**
 * Shows the store's name and address rows with the pin icon beside them. It gets its
 * PlaceOrderViewModel through viewModel(), which returns the same instance the caller holds when
 * both run under the same ViewModelStoreOwner.
 */
@Composable
fun OrderHomeBottomView() {
    // These counters are shared by both hidden tap handlers below, so taps on the shop name and on
    // the address count toward the same run. They are remembered state, so they keep their values
    // across recomposition.
    var clickTime: Long by remember { mutableStateOf(0L) }
    var clickCount: Int by remember { mutableStateOf(0) }
    val placeOrderViewModel: PlaceOrderViewModel = viewModel()
    Column(
        Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(horizontal = 40.dp, vertical = 16.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        val name: ShopsItemModel? = placeOrderViewModel.currentStore.value
        // A null store, a null name and an empty name all make this false through the == true
        // comparison, so the row is then left out entirely.
        if (name?.name?.isNotEmpty() == true) {
            Row(
                Modifier
                    .height(36.dp)
                    .fillMaxWidth()
                    // Five taps within five seconds open the hidden terminal route.
                    .clickableNoIndication {
                        // The five-second window is measured from the first tap of a run, not the
                        // latest one. Taps at 0, 1, 2, 3 and 4 s fire on the fifth. If the second
                        // tap comes at 6 s, it starts a new run with count 1. After firing,
                        // clickTime becomes 0, so the next tap always starts a fresh run.
                        if (clickTime == 0L || (System.currentTimeMillis() - clickTime) > 5 * 1000
                        ) {
                            clickTime = System.currentTimeMillis()
                            clickCount = 1
                        } else {
                            clickCount += 1
                            if (clickCount >= 5) {
                                TerminalRoutes.hardwareSelfTestRoute()
                                clickCount = 1
                                clickTime = 0L
                            }
                        }
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_order_shop_name),
                    contentDescription = null,
                    modifier = Modifier.size(36.dp),
                    contentScale = ContentScale.Crop
                )
                // The non-null assertion depends on the name check above, which read the same
                // store during this composition.
                Text(
                    text = placeOrderViewModel.currentStore.value!!.name,
                    style = AppTypography.body.copy(color = ThemeColors.colorC),
                    modifier = Modifier.weight(1f)
                )
            }
        }
        // The address row takes the remaining width through weight(1f), which keeps the pin icon
        // pushed against the end edge.
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.End)
        ) {
            val address: ShopsItemLocationModel? = placeOrderViewModel.currentStore.value?.location
            // The address row is left out when there is no location, no detail, or an empty
            // detail. The pin icon still shows in that case.
            if (address?.detail?.isNotEmpty() == true) {
                Row(
                    Modifier
                        .weight(1f)
                        // Five taps within five seconds report the current user id.
                        .clickableNoIndication {
                            // This uses the same run logic and the same shared counters as the
                            // name handler. Taps on either row therefore add to one count.
                            if (clickTime == 0L || (System.currentTimeMillis() - clickTime) > 5 * 1000
                            ) {
                                clickTime = System.currentTimeMillis()
                                clickCount = 1
                            } else {
                                clickCount += 1
                                if (clickCount >= 5) {
                                    // A missing user is sent as an empty string, never as null.
                                    // The log flush and the toast follow right after the report,
                                    // in the same tap.
                                    ErrorReporter.report(
                                        "LogReport",
                                        mapOf("kiosk_user_id" to (placeOrderViewModel.user?.userId ?: "")),
                                        upload = true
                                    )

                                    ErrorReporter.sendAllLogs()
                                    ToastUtils.showLong("User ID reported successfully!")
                                    clickCount = 1
                                    clickTime = 0L
                                }
                            }
                        },
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_order_location),
                        contentDescription = null,
                        modifier = Modifier.size(36.dp),
                        contentScale = ContentScale.Crop
                    )
                    Text(
                        text = placeOrderViewModel.currentStore.value!!.location!!.detail!!,
                        style = AppTypography.body.copy(color = ThemeColors.colorC)
                    )
                }
            }
            // The pin counter lives in the view model, not in local state, and it has no time
            // window. Any five taps, however far apart, raise showSignOut. Resetting to 0 means
            // the next sign-out again needs five taps.
            Column(
                Modifier
                    .height(36.dp)
                    .clickableNoIndication {
                        placeOrderViewModel.pinClickCount = placeOrderViewModel.pinClickCount + 1
                        if (placeOrderViewModel.pinClickCount >= 5) {
                            placeOrderViewModel.showSignOut.value = true
                            placeOrderViewModel.pinClickCount = 0
                        }
                    },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.End
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_order_orderpin),
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.alpha(1f)
                )
            }
        }
    }
}

/**
 * Fills the whole screen. The layout depends on how many options are offered: one option gets a
 * fixed 480 dp row at its natural size. Several options each get weight(1f) of the full width,
 * which is padded 40 dp on each side with 40 dp gaps. For two options on a 1080 dp wide screen,
 * each button is (1080 − 80 − 40) / 2 = 480 dp.
 */
@Composable
fun OrderTypeSelectView(viewModel: PlaceOrderViewModel) {
    // The count covers every entry in the options list, but only the two known keys below are
    // drawn. Any other entry still changes the count and so the layout.
    val itemCount = viewModel.orderTypeOptions.value.size
    val singleItem = itemCount == 1
    Box(
        Modifier
            .fillMaxSize()
            .clickableNoIndication { },
        contentAlignment = Alignment.BottomStart,
    ) {
        // The bundled drawable is used when the theme setting is missing or its URL is null or
        // blank. Otherwise the image is loaded from that URL.
        val homePageBg = KioskThemeManager.setting?.home_page_bg_image
        Image(
            painter = if (homePageBg.isNullOrBlank()) {
                painterResource(id = R.drawable.ic_order_type_select_background)
            } else {
                rememberUrlPainter(KioskThemeManager.setting?.home_page_bg_image)
            },
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
        Column(
            Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(80.dp)
        ) {
            // The 800 dp top padding pushes the buttons far down the screen. The Column's 80 dp
            // spacing separates them from the language view.
            Box(
                Modifier
                    .padding(top = 800.dp)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                Row(
                    modifier = if (singleItem)
                        Modifier.width(480.dp)
                    else
                        Modifier
                            .padding(horizontal = 40.dp)
                            .fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(40.dp)
                ) {
                    // These keys must match the entries in orderTypeOptions exactly, and they are
                    // passed unchanged to setOrderType. Dine-in is always placed before take-away.
                    if (viewModel.orderTypeOptions.value.contains("in-store")) {
                        OrderTypeSelectItem(
                            modifier = if (singleItem) Modifier else Modifier.weight(1f),
                            imageRes = IconScope.icOrderDineIn,
                            stringRes = R.string.order_type_in_store,
                            onClick = { viewModel.setOrderType("in-store") }
                        )
                    }
                    if (viewModel.orderTypeOptions.value.contains("take-away")) {
                        OrderTypeSelectItem(
                            modifier = if (singleItem) Modifier else Modifier.weight(1f),
                            imageRes = IconScope.getOrderTakeOut(),
                            stringRes = R.string.confirm_order_takeaway,
                            onClick = { viewModel.setOrderType("take-away") }
                        )
                    }
                }
            }
            LanguageSettingView()
        }
        // It is drawn last in the Box, so it lies above the background and the buttons, anchored
        // by the BottomStart alignment.
        OrderHomeBottomView()
    }

}
