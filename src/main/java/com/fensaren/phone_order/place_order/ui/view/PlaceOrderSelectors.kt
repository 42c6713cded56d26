/*
 * The selectors that PlaceOrderPage opens for the chosen dish, the cart page and the
 * abnormal-shop alert. Each wraps the view of this package that does the work.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.theme.ThemeColors
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.phone_common.ui.view.CommonDialog
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import ui.clickeffect.clickableNoIndication

/**
 * Pizza builder for a pizza dish, or (hasSizeSelection) for a pizza inside a combo: variantIds are
 * the sizes it may take, selectedVariantId the step it opens on and selectedOptionIds the sizes
 * other slots already use.
 */
@Composable
fun showPizzaBuilderSelector(
    dish: DishesModel,
    hasSizeSelection: Boolean = false,
    variantIds: List<String>? = null,
    selectedVariantId: Int = 0,
    selectedOptionIds: Set<String>? = null,
    isEnable: Boolean = true,
    pendingSelected: () -> Unit = {},
    pendingCancel: () -> Unit,
) {
    PizzaBuilderSelector(
        dish = dish,
        isEditing = hasSizeSelection,
        selectedIds = variantIds,
        disabledIds = selectedOptionIds,
        initialStep = selectedVariantId,
        onConfirm = pendingSelected,
        close = pendingCancel,
    )
}

@Composable
fun showComboProductSelector(dish: DishesModel, onBack: () -> Unit) {
    ComboProductSelector(dish = dish, close = onBack)
}

@Composable
fun showComboProductPanel(dish: DishesModel, close: () -> Unit, vm: PlaceOrderViewModel) {
    ComboProductCustomizer(dish, close, vm)
}

/** A dish with one spec and no extras: picture, price and quantity. */
@Composable
fun showDeliverySelector(dish: DishesModel, onClose: () -> Unit) {
    OrderAddCartSingleAttrDialog(dish = dish, close = onClose)
}

/** A dish with specs or extras to choose. */
@Composable
fun showNormalSelector(dish: DishesModel, onAdd: () -> Unit) {
    OrderAddCartDialog(dish = dish, close = onAdd)
}

/** The cart over a dimmed page; a tap outside closes it. */
@Composable
fun showCartPage(vm: PlaceOrderViewModel) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ThemeColors.colorS)
            .clickableNoIndication { vm.isCartOpen = false },
        contentAlignment = Alignment.BottomCenter
    ) {
        Column(Modifier.clickableNoIndication { }) {
            PlaceOrderShoppingCar(close = { vm.isCartOpen = false })
        }
    }
}

@Composable
fun showAbNormalShopDialog(onDismiss: () -> Unit) {
    CommonDialog(
        visible = true,
        message = stringResource(R.string.shop_abnormal_tips),
        onConfirm = onDismiss,
        onCancel = onDismiss,
        onDismissRequest = onDismiss
    )
}
