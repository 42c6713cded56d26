/*
 * Renders a full-screen editor for one product picked inside a combo group of a dish, where the
 * user chooses add-on values, switches between quantity slots and then confirms or cancels.
 * ComboProductCustomizer reads the selected product, group id and position from
 * PlaceOrderViewModel and finds the group in the dish. It gets the SnapshotStateMap of selected
 * extras from comboSelector() and shares that map with each ExtraSection, with recalculateTotal
 * and with the confirm check. ComboBottomBar and ComboProductTabs act on the same comboSelector()
 * using the group id, product and index, and every exit calls confirmSelection(true or false)
 * before close.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.*
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.dish.model.DishComboModel
import com.fensaren.data.dish.model.DishComboProductModel
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.commonButton
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.view_model.DishesOperate
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import dish.extensions.availableAddOns
import dish.extensions.availableProducts
import dish.extensions.extraValuePrice
import dish.extensions.getPriceDiff
import ui.clickeffect.clickableNoIndication

/**
 * Uses the passed view model or else one from viewModel(), and returns without emitting anything
 * (and without calling close) when there is no selected product or group id, or when the group id
 * is not in combo_group_list.
 */
@Composable
fun ComboProductCustomizer(
    dish: DishesModel,
    close: () -> Unit,
    orderViewModel: PlaceOrderViewModel? = null
) {
    val viewModel = orderViewModel ?: androidx.lifecycle.viewmodel.compose.viewModel<PlaceOrderViewModel>()
    val product = viewModel.selectedProduct().value ?: return
    val groupId = viewModel.selectedGroupId() ?: return
    val productIndex = viewModel.selectedPosition()

    val group = dish.combo_group_list?.firstOrNull { it.id == groupId } ?: return
    val selectedExtras =
        viewModel.comboSelector().getSelectedExtrasAt(groupId, product, productIndex)
    // Remembered across recompositions and holds 0 until the effect or a section callback runs
    // recalculateTotal.
    val totalPrice = remember { mutableStateOf(0L) }

    // The key is a fresh list of the map's value lists, so the effect restarts when the keyed
    // values differ from the previous composition; section changes also recalculate directly
    // through onTotalRecalculate.
    LaunchedEffect(selectedExtras.values.toList()) {
        recalculateTotal(product, selectedExtras, totalPrice)
    }

    // The empty click handlers on this Box and the inner Column absorb taps so they do not fall
    // through to content behind the overlay.
    Box(
        Modifier
            .fillMaxSize()
            .background(ThemeColors.getColorS())
            .clickableNoIndication { }, contentAlignment = Alignment.TopCenter
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .background(Color.White)
                .clickableNoIndication { },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                dish.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 40.dp, top = 40.dp, end = 40.dp, bottom = 32.dp
                    ),
                style = AppTypography.title().copy(color = ThemeColors.getColorC()),
                maxLines = 1, overflow = TextOverflow.Ellipsis
            )
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(ThemeColors.getColorP())
            )

            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 40.dp, top = 40.dp, end = 40.dp, bottom = 0.dp
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(AppShapes.roundedCorner())
                        .background(ThemeColors.getColorState())
                        .clickableNoIndication {
                            // The back arrow discards the in-progress choice the same way the
                            // Cancel button in ComboBottomBar does, by confirming with false
                            // before closing.
                            viewModel.comboSelector().confirmSelection(false)
                            close()
                        }, contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_common_arrow_white),
                        contentDescription = null
                    )
                }
                Spacer(Modifier.width(10.dp))
                Text(
                    product.name, modifier = Modifier.weight(1f),
                    style = AppTypography.subtitle().copy(color = ThemeColors.getColorC()),
                    maxLines = 1, overflow = TextOverflow.Ellipsis
                )
            }
            // A null quantities() counts as 0, so tabs appear only when there are at least two
            // quantity slots, with productIndex as the highlighted tab.
            val quantityCount = viewModel.quantities()?.size ?: 0
            if (quantityCount > 1) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 40.dp, vertical = 0.dp)
                        .padding(top = 32.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    ComboProductTabs(
                        quantityCount = quantityCount,
                        selectedIndex = productIndex,
                        orderViewModel = viewModel
                    )
                }
            }

            // Two add-on lists are used: the selected product's own add-ons gate confirmation,
            // while the sections shown come from the product with the same id in the group; if the
            // group has no such product, no sections render but canConfirm still checks the
            // product's add-ons.
            val availableAddOns = product.availableAddOns()
            val productFromGroup = group.availableProducts().find { it.id == product.id }
            val productAddOns = productFromGroup?.availableAddOns()
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(40.dp),
                verticalArrangement = Arrangement.spacedBy(40.dp),
                horizontalAlignment = Alignment.Start
            ) {
                productAddOns?.forEach { addOn ->
                    val isNeeding = addOn.type == "needing"
                    // The same isCustomizing() flag goes to every section; the confirm button sets
                    // it to true when confirmation is blocked.
                    val isSelected = viewModel.isCustomizing()
                    // Value toggles go through comboSelector() and mutate the shared
                    // selectedExtras map, which the total and the canConfirm check below both
                    // read.
                    ExtraSection(
                        0,
                        extra = addOn,
                        selectedExtras = selectedExtras,
                        isNeeding = isNeeding,
                        isSelected = isSelected,
                        onValueChange = { value ->
                            viewModel.comboSelector()
                                .toggleExtraValue(addOn, value, selectedExtras)
                        },
                        onTotalRecalculate = { recalculateTotal(product, selectedExtras, totalPrice) },
                        onClearOtherSelections = { viewModel.comboSelector().initSelectedList() }
                    )
                }
            }
            // Each add-on must reach its min_choose by summed counts, e.g. min_choose 2 with
            // selected counts 1 and 1 gives 2 and passes, while an add-on with nothing selected
            // gives 0; an empty add-on list makes all() true.
            val canConfirm = availableAddOns.all { addOn ->
                val selectedCount = selectedExtras[addOn.id]?.sumOf { it.count.value } ?: 0
                selectedCount >= addOn.choose_limit.min_choose
            }
            ComboBottomBar(
                group, product, productIndex, canConfirm = canConfirm,
                orderViewModel = viewModel, onClose = close
            )
        }
    }
}

/**
 * Takes group_type 0 as the isE3 mode, which picks different selector queries, a different delete
 * action and a different customize label; with a null view model every selector query falls back
 * to its default shown below.
 */
@Composable
fun ComboBottomBar(
    currentGroup: DishComboModel,
    product: DishComboProductModel,
    productIndex: Int,
    canConfirm: Boolean,
    orderViewModel: PlaceOrderViewModel? = null,
    onClose: () -> Unit
) {
    val groupId = currentGroup.id
    val isE3 = currentGroup.group_type == 0
    // Falls back to 1 when there is no view model or productIndex is outside the quantities list.
    val quantity = orderViewModel?.quantities()?.getOrNull(productIndex) ?: 1
    val hasSelection = if (isE3) {
        orderViewModel?.comboSelector()?.hasMultipleSelections(groupId, product) == true
    } else {
        orderViewModel?.comboSelector()?.hasSelections(groupId, product) == true
    }
    val hasExtra = if (isE3) {
        orderViewModel?.comboSelector()?.hasExtraQuantity(groupId, product) == true
    } else {
        orderViewModel?.comboSelector()?.canAddMore(groupId, product) == true
    }
    // Defaults to true with no view model, so the adder's add control stays enabled.
    val canAdd =
        orderViewModel?.comboSelector()?.hasMultipleAt(groupId, product, productIndex) ?: true
    // In isE3 mode the adder can show minus only when there is a selection; otherwise it shows an
    // immediate-add control only while more can be added.
    val showDelete = isE3 && hasSelection
    val showAdd = !isE3 && hasExtra

    val handleDelete: () -> Unit = {
        if (isE3) {
            orderViewModel?.comboSelector()?.removeSelectionAt(groupId, product, productIndex)
        } else {
            // Outside isE3 mode the screen closes and shows the toast only after removeComboItem
            // reports true; false or a missing view model leaves it open silently.
            val removed =
                orderViewModel?.comboSelector()?.removeComboItem(groupId, product, productIndex)
                    ?: false
            if (removed) {
                ToastUtils.r(R.string.combo_removed)
                onClose()
            }
        }
    }
    // Every action other than Add is sent as -1. success is true for any result other than false,
    // including no view model, and only a failed Add shows the group-complete toast while a failed
    // decrement is silent.
    val handleQty: (DishesOperate) -> Unit = { action ->
        val success = orderViewModel?.comboSelector()
            ?.let { it.changeQuantity(groupId, product, productIndex, if (action != DishesOperate.Add) -1 else 1) } != false
        if (!success && action == DishesOperate.Add) {
            ToastUtils.t(R.string.combo_group_complete)
        }
    }
    // Reads hasExtra as computed in this composition, which decides between adding a quantity and
    // showing the group-complete toast.
    val handleCustomize: () -> Unit = {
        if (hasExtra) {
            orderViewModel?.comboSelector()?.increaseQuantity(groupId, product)
        } else {
            ToastUtils.t(R.string.combo_group_complete)
        }
    }

    Box(
        Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(ThemeColors.getColorP())
    )
    Box(
        Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(horizontal = 40.dp, vertical = 24.dp),
        contentAlignment = Alignment.Center
    ) {
        // The remove button shows in both modes whenever hasSelection is true, pinned to the
        // start, while the adder stays centred.
        if (hasSelection) {
            Box(Modifier.align(Alignment.CenterStart)) {
                commonButton(
                    null, stringResource(R.string.combo_remove_current),
                    style = ButtonStyle.OutlineAccent, size = ButtonSize.ExtraLarge,
                    radius = AppShapes.roundedCorner(), onClick = handleDelete
                )
            }
        }
        dishesAdder(
            number = quantity,
            height = 40,
            minus = showDelete,
            add = canAdd,
            addImmediately = showAdd,
            onOperate = handleQty
        )
        // The customize button appears in isE3 mode or when the group allows repeat selection, and
        // is enabled only while hasExtra is true.
        if (isE3 || currentGroup.allow_repeat_select == true) {
            Box(Modifier.align(Alignment.CenterEnd)) {
                commonButton(
                    null,
                    stringResource(
                        if (isE3) R.string.combo_customize_separately else R.string.combo_customize_new
                    ),
                    style = ButtonStyle.OutlineAccent, size = ButtonSize.ExtraLarge,
                    enabled = hasExtra, radius = AppShapes.roundedCorner(), onClick = handleCustomize
                )
            }
        }
    }
    Row(
        Modifier
            .fillMaxWidth()
            .background(Color.Black)
            .padding(40.dp),
        horizontalArrangement = Arrangement.spacedBy(40.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Cancel discards the current choice with confirmSelection(false) before closing, matching
        // the back arrow.
        commonButton(
            Modifier
                .width(334.dp)
                .height(100.dp),
            stringResource(R.string.common_cancel),
            style = ButtonStyle.Primary,
            size = ButtonSize.Medium,
            textColor = Color(0xFFD33636),
            onClick = {
                orderViewModel?.comboSelector()?.confirmSelection(false)
                onClose()
            }
        )
        commonButton(
            Modifier
                .weight(1f)
                .height(100.dp),
            stringResource(R.string.common_confirm),
            style = ButtonStyle.Primary,
            size = ButtonSize.Medium,
            enabled = canConfirm,
            onClick = {
                if (canConfirm) {
                    // Committing and closing happen only when every add-on meets its minimum;
                    // otherwise setCustomizing(true) flips the flag that ComboProductCustomizer
                    // passes to each ExtraSection as isSelected.
                    orderViewModel?.comboSelector()?.confirmSelection(true)
                    onClose()
                } else {
                    orderViewModel?.setCustomizing(true)
                }
            }
        )
    }
}

/**
 * Starts from the product's getPriceDiff() and adds extraValuePrice for every selected value, then
 * replaces totalPrice rather than adding to it. For example, if the diff is 300 and two values
 * price at 100 and 50, totalPrice becomes 450.
 */
fun recalculateTotal(
    product: DishComboProductModel,
    selectedExtras: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>,
    totalPrice: MutableState<Long>
) {
    var total = product.getPriceDiff()
    selectedExtras.forEach { (addOnId, values) ->
        val addOn = product.availableAddOns().find { it.id == addOnId }
        values.forEach { value ->
            total += value.extraValuePrice(
                0, parent = addOn?.takeIf { it.type == "needing" }
            )
        }
    }
    totalPrice.value = total
}

/**
 * Shows numbered tabs 1..quantityCount, and a tap on a tab sends its zero-based index to
 * setCurrentIndex; nothing is drawn for one or fewer slots.
 */
@Composable
fun ComboProductTabs(
    quantityCount: Int, selectedIndex: Int, orderViewModel: PlaceOrderViewModel? = null
) {
    if (quantityCount <= 1) return
    val density = LocalDensity.current
    // Each tab starts at 200dp in pixels and is stretched to an equal share of the row when all
    // tabs fit. For example, three tabs of 200px in a 1000px row give 600 ≤ 1000, so each becomes
    // about 333px and scrolling is off.
    var eachWidth = with(density) { 200.dp.toPx() }
    // Stays 0 until the first layout pass, so the first frame uses the scrolling layout and then
    // recomposes once onGloballyPositioned reports the real width.
    var boxWidth by remember { mutableStateOf(0f) }
    val scrollState = rememberScrollState()
    val isFixedWidth = boxWidth > 0 && quantityCount * eachWidth <= boxWidth
    if (isFixedWidth) {
        eachWidth = boxWidth / quantityCount
    }
    // Scrolls so the selected tab is centred, clamped to the scroll range. For example, with tabs
    // of 400px, a 1000px row, five tabs and index 3, the target is 1200 − 500 + 200 = 900, within
    // the maximum of 2000 − 1000 = 1000; index 0 gives −300, which is clamped to 0.
    LaunchedEffect(selectedIndex, eachWidth, boxWidth) {
        if (!isFixedWidth && eachWidth > 0 && boxWidth > 0) {
            // Centre the selected tab inside the visible area
            val scrollPosition = (selectedIndex * eachWidth
                    - boxWidth / 2
                    + eachWidth / 2).toInt()
            val maxScroll = (quantityCount * eachWidth - boxWidth)
                .toInt()
                .coerceAtLeast(0)
            scrollState.animateScrollTo(scrollPosition.coerceIn(0, maxScroll))
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .onGloballyPositioned {
                // Measured in pixels, the same unit as eachWidth, so the fit check and the scroll
                // maths compare like with like.
                boxWidth = it.size.width.toFloat()
            }
            .clip(AppShapes.roundedCorner())
            .border(
                1.dp,
                Color(0xFFE0E0E0),
                AppShapes.roundedCorner()
            )
            .then(
                if (!isFixedWidth) {
                    // Horizontal scrolling is attached only when the tabs overflow, because in the
                    // fixed layout their widths already sum to the row width.
                    Modifier.horizontalScroll(scrollState)
                } else {
                    Modifier
                }
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        for (i in 0 until quantityCount) {
            val isSelected = i == selectedIndex
            val selectBgColor = if (isSelected) ThemeColors.getColorState() else Color.Transparent
            Box(
                Modifier
                    .width(with(density) { eachWidth.toDp() })
                    .fillMaxHeight()
                    .clip(AppShapes.roundedCorner())
                    .background(selectBgColor)
                    .clickableNoIndication { orderViewModel?.comboSelector()?.setCurrentIndex(i) },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    (i + 1).toString(), style = AppTypography.tabLabel()
                        .copy(color = if (isSelected) Color.White else ThemeColors.getColorE())
                )
            }
        }
    }
}
