/*
 * Shows a modal card for adding one dish to the cart, with a picture, name, description, unit
 * price, a quantity stepper and an add-to-cart button. The shown price lives in local state. It is
 * refilled from PlaceOrderViewModel.dishPrice when the selector key or the selected sku's spec id
 * changes, and from calculatePriceWithCombo after each stepper tap. Quantity is shared through
 * viewModel.defaultQuantity, which selectQuantity keeps between 1 and 99 and which the add action
 * resets to 1. Adding writes to the cart through updateCart and hides the dialog by clearing
 * showSelector, while the backdrop and close icon call the close callback instead.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import ui.clickeffect.clickableNoIndication

import com.fensaren.data.dish.model.DishesModel
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.AddToCartButton
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.view_model.DishesOperate
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import com.fensaren.project_common.utils.PriceFormatter
import dish.extensions.calculatePriceWithCombo
import ui.clickeffect.rememberUrlPainter

/**
 * The view model comes from viewModel(), so it is the instance scoped to the current
 * ViewModelStoreOwner, shared with anything else under that owner.
 */
@Composable
fun OrderAddCartSingleAttrDialog(dish: DishesModel, close: () -> Unit) {
    //ViewModel
    val viewModel: PlaceOrderViewModel = viewModel()

    //选中的sku
    val selectedSku = viewModel.selectedSkuId.value

    // Holds the unit price, not the line total; it starts at 0, so the first frame shows a zero
    // price until one of the effects below runs.
    val buttonLabelPrice = remember { mutableStateOf(0L) }
    // Both effects also run once on first composition; this one reruns each time selectorKey
    // changes, recomputing the price for the sku read above.
    LaunchedEffect(viewModel.selectorKey) {
        buttonLabelPrice.value = viewModel.dishPrice(dish, selectedSku)
    }
    // Keyed on the spec id rather than the sku object, so a different sku with the same spec id
    // does not recompute, and a null sku and a sku without a spec both give a null key.
    LaunchedEffect(selectedSku?.spec?.id) {
        buttonLabelPrice.value = viewModel.dishPrice(dish, selectedSku)
    }
    //背景
    Box(
        modifier = Modifier.fillMaxSize().background(color = ThemeColors.colorS).clickableNoIndication {
            // Tapping anywhere outside the white panel closes the dialog; the panel's own empty
            // click handler consumes its taps so they never reach this one.
            close()
        }, contentAlignment = Alignment.Center
    ) {
        //内容
        Box(modifier = Modifier
            .width(1000.dp)
            .heightIn(max = 1730.dp)
            .clip(AppShapes.large)
            .background(Color.White)
            .clickableNoIndication { }
            .padding(bottom = 40.dp),
            contentAlignment = Alignment.TopStart) {
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(40.dp)) {
                //菜品图片区域
                Box(
                    modifier = Modifier.width(1000.dp).height(750.dp).background(ThemeColors.colorP),
                    contentAlignment = Alignment.Center
                ) {
                    // The default logo is drawn first and the remote image on top at full size, so
                    // the logo shows through wherever the URL painter has drawn nothing.
                    Image(painter = painterResource(R.drawable.ic_dish_default_logo), contentDescription = null, modifier = Modifier.size(60.dp))
                    Image(
                        painter = rememberUrlPainter(dish.img),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
                //菜品描述区域
                Row(modifier = Modifier.padding(horizontal = 40.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    //菜品名称描述
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(20.dp), horizontalAlignment = Alignment.Start) {
                        Text(text = dish.name, style = AppTypography.body.copy(color = ThemeColors.colorC), overflow = TextOverflow.Ellipsis, maxLines = 1)
                        // An empty description is left out entirely instead of reserving a blank
                        // row under the name.
                        if (dish.description.isNotEmpty())
                            Text(
                                text = dish.description, style = AppTypography.body.copy(color = ThemeColors.colorD), overflow = TextOverflow.Ellipsis, maxLines = 2
                            )
                    }
                    Spacer(Modifier.width(40.dp))
                    //菜品价格
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Bottom) {
                        // The currency symbol gets a fixed 120 dp right-aligned slot so it sits
                        // against the amount whatever the symbol's length.
                        Text(
                            text = PriceFormatter.currencySymbol,
                            modifier = Modifier.width(120.dp),
                            textAlign = TextAlign.End,
                            style = AppTypography.price.copy(color = ThemeColors.colorC),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        // Shows the unit price only; the quantity-multiplied total appears on the
                        // button.
                        Text(
                            text = PriceFormatter.formatAmount(buttonLabelPrice.value), overflow = TextOverflow.Ellipsis, maxLines = 1, style = AppTypography.price.copy(color = ThemeColors.colorC)
                        )
                    }
                }
                //菜品操作按键区域
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 40.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically
                ) {
                    //选择数量
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        // After every stepper tap the price is recalculated with
                        // calculatePriceWithCombo on the dish, not with the view model's dishPrice
                        // used by the effects, using the sku captured at this composition.
                        selectQuantity(viewModel) {
                            buttonLabelPrice.value = dish.calculatePriceWithCombo(selectedSku)
                        }
                    }
                    //加入菜单按键
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        //加入菜单按键
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                            Box(contentAlignment = Alignment.TopStart) {
                                // The button shows the line total, for example a unit price of
                                // 1250 at quantity 3 passes 3750.
                                AddToCartButton(
                                    size = ButtonSize.Medium,
                                    text = stringResource(R.string.kiosk_add_to_cart),
                                    price = buttonLabelPrice.value * viewModel.defaultQuantity.value,
                                    style = ButtonStyle.Primary,
                                    modifier = Modifier.fillMaxWidth(),
                                ) {
                                    // The cart update must read defaultQuantity before it is reset
                                    // to 1 below; resetting first would always add a single item.
                                    // Afterwards the price is recomputed and showSelector is
                                    // cleared to hide the dialog.
                                    viewModel.updateCart(DishesOperate.Add, dish = dish, selectedSku = selectedSku, quantity = viewModel.defaultQuantity.value)
                                    buttonLabelPrice.value = viewModel.dishPrice(dish, selectedSku)
                                    //关闭弹窗
                                    viewModel.showSelector.value = false
                                    //还原数量
                                    viewModel.defaultQuantity.value = 1
                                }
                            }
                        }
                    }
                }
            }
            // Declared after the column so it draws over the picture's top-right corner; it calls
            // close rather than touching showSelector.
            Image(
                painter = painterResource(R.drawable.icon_common_dialog_close),
                contentDescription = null,
                modifier = Modifier.size(100.dp).align(Alignment.TopEnd).clickableNoIndication { close() }
            )
        }
    }
}

/**
 * Wraps DishesAdder around the shared defaultQuantity and calls change after each tap so the
 * caller can refresh its price.
 */
@Composable
private fun selectQuantity(viewModel: PlaceOrderViewModel, change: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.height(100.dp).fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
            DishesAdder(viewModel.defaultQuantity.value, size = 60) {
                when (it) {
                    DishesOperate.Sub -> {
                        // Floor of 1: a Sub at quantity 1 leaves it at 1.
                        if (viewModel.defaultQuantity.value > 1) {
                            viewModel.defaultQuantity.value -= 1
                        }
                    }

                    // Cap of 99: an Add at 99 leaves it at 99.
                    DishesOperate.Add -> {
                        //TODO 这里设置的最大库存
                        if (viewModel.defaultQuantity.value < 99) {
                            viewModel.defaultQuantity.value += 1
                        }
                    }

                    else -> {}
                }
                // Runs for every event, including ones blocked by the bounds checks or falling
                // into the else branch, so the price is recomputed even when the quantity did not
                // change.
                change()
            }
        }

    }
}
