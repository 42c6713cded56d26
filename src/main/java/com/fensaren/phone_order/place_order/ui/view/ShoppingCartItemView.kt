/*
 * Renders one shopping-cart row: the dish image, its name with a delete icon, a detail area chosen
 * by the kind of dish, and a price line with a quantity stepper. Both view models come from
 * viewModel(), so the row works on the same PlaceOrderViewModel and NewConfirmOrderViewModel
 * instances as other composables under the same ViewModelStoreOwner. PlaceOrderViewModel holds the
 * selected dishes and order type and builds topping texts, while NewConfirmOrderViewModel applies
 * quantity changes and submits orders. Deletion goes through local state: the delete icon, or a
 * decrement at quantity one, records the dish and opens a ConfirmDialog whose confirm action
 * removes it and then either closes or resubmits the remaining dishes.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.flowlayout.FlowRow
import com.fensaren.phone_common.order.model.ShoppingCarDishes
import com.fensaren.phone_common.order.model.getCartExtrasShowText
import com.fensaren.phone_common.order.model.getPizzaModifierShowText
import com.fensaren.phone_common.order.model.getSelectedToppingsByPortion
import com.fensaren.phone_common.order.model.isCombo
import com.fensaren.phone_common.order.model.isPizza
import com.fensaren.phone_common.order.view.DishesAttrTag
import com.fensaren.phone_common.ui.view.CommonDialog
import com.fensaren.phone_order.confirm_order.view_model.NewConfirmOrderViewModel
import com.fensaren.phone_order.place_order.view_model.DishesOperate
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import com.fensaren.phone_order.R
import com.fensaren.project_common.utils.PriceFormatter
import coil.compose.rememberAsyncImagePainter
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import ui.clickeffect.clickableNoIndication

/**
 * The price shown is the price argument as given and is not computed from selectedDish here. The
 * close callback is invoked only when confirming a deletion leaves the cart empty.
 */
@Composable
fun ShoppingCartItemView(
    imgUrl: String,
    selectedDish: ShoppingCarDishes,
    price: Long,
    close: () -> Unit
) {

    val model: PlaceOrderViewModel = viewModel()
    val confirmModel: NewConfirmOrderViewModel = viewModel()
    // Holds the dish waiting for delete confirmation and is kept across recompositions by
    // remember. It starts as null, and the confirm handler removes nothing while it is null.
    var selectedDishState by remember { mutableStateOf<ShoppingCarDishes?>(null) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    // The dialog strings are resolved during composition because stringResource is composable and
    // cannot be called inside the onConfirm lambda.
    val deleteDialogMessage = stringResource(R.string.kiosk_delete_confirm)
    val deleteConfirmText = stringResource(R.string.common_delete)
    val deleteCancelText = stringResource(R.string.common_cancel)
    Row(
        modifier = Modifier
            .padding(40.dp)
            .fillMaxWidth()
            .heightIn(min = 150.dp),
        horizontalArrangement = Arrangement.spacedBy(32.dp),
        verticalAlignment = Alignment.Top
    ) {


        // Both images are drawn in the same centered Box, and the remote image comes second, so it
        // is painted over the 60dp default logo. Whenever the async painter draws nothing, the
        // logo stays visible behind it.
        Box(
            modifier = Modifier
                .width(200.dp)
                .height(150.dp)
                .clip(AppShapes.card)
                .background(ThemeColors.colorR),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painterResource(R.drawable.ic_dish_default_logo),
                contentDescription = null,
                modifier = Modifier.size(60.dp),
            )
            Image(
                rememberAsyncImagePainter(imgUrl),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(AppShapes.card),
                contentScale = ContentScale.Crop
            )
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Row(
                horizontalArrangement = Arrangement.spacedBy(80.dp),
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives the name all the width the icon does not use, so the 48dp
                // delete icon stays at the row's end, and widthIn keeps the name at least 48dp
                // wide.
                Text(
                    text = selectedDish.dish.name,
                    modifier = Modifier
                        .widthIn(min = 48.dp)
                        .weight(1f),
                    style = AppTypography.title.copy(
                        color = ThemeColors.colorC
                    )
                )

                Image(
                    painterResource(id = R.drawable.ic_shopping_cart_delete),
                    contentDescription = null,
                    modifier = Modifier
                        .size(48.dp)
                        .clickableNoIndication {
                            selectedDishState = selectedDish
                            showDeleteDialog = true
                        }
                )
            }

            val isPizza = selectedDish.isPizza()
            // The combo check comes before the pizza check, so a dish for which both flags are
            // true gets the combo layout.
            if (selectedDish.isCombo()) {
                // A null product list is treated as empty, which leads to the 40dp spacer branch
                // below.
                val selectedComboProducts =
                    selectedDish.selectedComboProducts ?: emptyList()
                if (selectedComboProducts.isNotEmpty()) {
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(top = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        selectedComboProducts.forEach { item ->
                            val quantityText = if (item.quantity > 1) " \u00d7${item.quantity}" else ""
                            Text(
                                text = item.product.name + quantityText,
                                modifier = Modifier.fillMaxWidth(),
                                style = AppTypography.caption.copy(
                                    color = ThemeColors.colorD
                                )
                            )
                            // The extras line, with its arrow icon, is added only when the product
                            // has extras text, so products without extras show no empty row.
                            val extrasText = item.getCartExtrasShowText()
                            if (extrasText.isNotEmpty()) {
                                androidx.compose.foundation.layout.Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    Image(
                                        painterResource(id = R.drawable.ic_combo_arrow),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .padding(top = 4.dp)
                                            .size(16.dp),
                                        contentScale = ContentScale.Fit
                                    )
                                    Text(
                                        text = extrasText,
                                        style = AppTypography.caption.copy(
                                            color = ThemeColors.colorD
                                        )
                                    )
                                }
                            }
                            // The 26dp start padding equals the 16dp arrow plus the 10dp row
                            // spacing above, so toppings line up with the extras text. Portion
                            // labels show only when the product's pricing rule has a non-zero
                            // portion_type, and a missing rule counts as 0.
                            ToppingsByPortionView(
                                toppings = item.selectedPizzaToppings.getSelectedToppingsByPortion(
                                    item.product.template_pricing_rule
                                ),
                                modifier = Modifier.padding(start = 26.dp),
                                showPortion = (item.product.template_pricing_rule?.portion_type ?: 0) != 0
                            )
                        }
                    }
                } else {
                    // Each detail branch falls back to a 40dp spacer when it has nothing to show,
                    // so the price row keeps a gap below the name row.
                    Spacer(Modifier
                        .height(40.dp)
                        .fillMaxWidth())
                }
            } else if (isPizza) {
                val pizzaModifierText = selectedDish.getPizzaModifierShowText()
                val toppings = selectedDish.getSelectedToppingsByPortion()
                val showPortion = (selectedDish.dish.template_pricing_rule?.portion_type ?: 0) != 0
                // The pizza column is composed if either the modifier text or the portion toppings
                // exist, and each part is then checked separately inside it.
                val hasContent = pizzaModifierText.isNotEmpty() || toppings.isNotEmpty()
                if (hasContent) {
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(top = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        if (pizzaModifierText.isNotEmpty()) {
                            Text(
                                text = pizzaModifierText,
                                modifier = Modifier.fillMaxWidth(),
                                style = AppTypography.caption.copy(
                                    color = ThemeColors.colorD
                                )
                            )
                        }
                        // This is composed even when toppings is empty, as long as the modifier
                        // text made hasContent true.
                        ToppingsByPortionView(
                            toppings = toppings,
                            showPortion = showPortion
                        )
                    }
                } else {
                    Spacer(Modifier
                        .height(40.dp)
                        .fillMaxWidth())
                }
            } else {
                // For dishes that are neither combo nor pizza, the view model turns the SKU,
                // options, needs, pizza modifiers, pizza size and combo products into one list of
                // display strings. Each string is shown as a ToppingText chip.
                val toppings: List<String> = model.buildSelectedDescriptions(
                    dish = selectedDish.dish,
                    selectedSku = selectedDish.selectedSku,
                    selectedOptions = selectedDish.selectedOptions,
                    selectedNeeds = selectedDish.selectedNeeds,
                    selectedPizzaModifiers = selectedDish.selectedPizzaModifiers,
                    selectPizzaSizeGroupItem = selectedDish.selectPizzaSizeGroupItem.value,
                    selectedComboProducts = selectedDish.selectedComboProducts
                )
                if (toppings.isNotEmpty()) {
                    // FlowRow wraps the chips onto new lines, with 20dp between chips and between
                    // lines.
                    FlowRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 16.dp),
                        mainAxisSpacing = 20.dp,
                        crossAxisSpacing = 20.dp
                    ) {
                        toppings.forEach { text ->
                            DishesAttrTag(text)
                        }
                    }
                } else {
                    androidx.compose.foundation.layout.Spacer(Modifier
                        .height(40.dp)
                        .fillMaxWidth())
                }
            }

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Bottom,
            ) {
                // weight(1f) lets the currency symbol and price take the free width and pushes the
                // stepper to the end. Both texts are single-line and ellipsized, so a long price
                // cannot push the stepper out of the row.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Bottom
                ) {
                    Text(
                        text = PriceFormatter.currencySymbol,
                        style = AppTypography.price.copy(
                            color = ThemeColors.colorC
                        ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Text(
                        text = PriceFormatter.formatAmount(price),
                        style = AppTypography.price.copy(
                            color = ThemeColors.colorC
                        ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                // The stepper receives the current quantity, and its callback gets the
                // DishesOperate the user chose.
                DishesAdder(selectedDish.quantity.value) {
                    // While the confirm view model reports a submission in progress, every stepper
                    // action is dropped.
                    if (confirmModel.loading.value) return@DishesAdder
                    // Removing the last unit asks for confirmation first.
                    if (it == DishesOperate.Sub && selectedDish.quantity.value == 1) {
                        selectedDishState = selectedDish
                        showDeleteDialog = true
                    } else {
                        // Any other action, meaning an increment or a decrement above one, is
                        // passed to addDishOperate with the full selection map, the dish and the
                        // current order type.
                        model.cartDishes.let { selectedDishes ->
                        confirmModel.changeDishQuantity(
                            selectedDishes = selectedDishes,
                            selectedDish = selectedDish,
                            operateType = it,
                            orderType = model.orderType.value
                        )
                    }
                    }
                }
            }

        }
    }

    // The dialog is always composed, and showDeleteDialog alone controls whether it is visible.
    // Confirm, dismiss and cancel all reset that flag.
    CommonDialog(
        visible = showDeleteDialog,
        message = deleteDialogMessage,
        confirmText = deleteConfirmText,
        cancelText = deleteCancelText,
        onConfirm = {
            selectedDishState?.also {
                // The removal has to happen before the emptiness check. With one dish in the cart,
                // removing it leaves the map empty and the row calls close. With two dishes, one
                // remains and the order is resubmitted.
                model.removeCartDish(it)
            }
            if (model.cartDishes.isEmpty()) {
                close.invoke()
            } else {
                // isSubmitting is set before submitOrder starts, so stepper taps are ignored from
                // this point on.
                confirmModel.loading.value = true
                // The remaining dishes are copied into a new mutable list and passed with two
                // empty strings. When the order type is null, "in-store" is used instead.
                confirmModel.loadCarDishes(
                    model.cartDishes.values.toMutableList(),
                    "",
                    "",
                    model.orderType.value ?: "in-store"
                )
            }
            showDeleteDialog = false
        },
        onDismissRequest = {
            showDeleteDialog = false
        },
        onCancel = {
            showDeleteDialog = false
        }
    )
}
