/*
 * Compose screens for customizing one product inside a combo group. ComboProductCustomizer reads
 * the current combination product, group id and instance index from PlaceOrderViewModel. It asks
 * comboSelectionManager for a map of selected attribute values and draws a header, one attribute
 * list per extra, and a bottom bar. ComboBottomBar stacks ComboInstanceActionBar above cancel and
 * confirm buttons, and the action bar derives its delete, quantity and new-group controls from the
 * group type, the pizza flag and manager checks. Every change goes through comboSelectionManager,
 * and the closing paths call endEdit before the close callback.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import androidx.lifecycle.viewmodel.compose.viewModel

import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.dish.model.DishComboModel
import com.fensaren.data.dish.model.DishComboProductModel
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.phone_common.ui.view.CommonButton
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.view_model.DishesOperate
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import com.fensaren.project_common.utils.CommonUtils
import app.dish.combo.displayPizzaName
import app.dish.combo.getUniqueTileProducts
import app.dish.combo.isPizza
import app.theme.AppShapes.medium as DefaultRoundedShape
import app.theme.AppTypography.label as TabTextStyle
import app.theme.AppTypography.subtitle as SubtitleTextStyle
import app.theme.AppTypography.title as HeaderTextStyle
import app.theme.ThemeColors.colorC
import app.theme.ThemeColors.colorE as TabTextColor
import app.theme.ThemeColors.colorP as DividerColor
import app.theme.ThemeColors.colorS as RightContentBG
import app.theme.ThemeColors.colorState as AccentColor
import dish.extensions.availableAddOns
import dish.extensions.extraValuePrice
import dish.extensions.priceDiff
import ext.orFalse
import ui.clickeffect.clickableNoIndication
import kotlin.math.abs

/**
 * Lays out the per-instance action bar and then a black row of Cancel and Confirm buttons, sharing
 * the same group, product and index.
 */
@Composable
fun ComboBottomBar(
    currentGroup: DishComboModel,
    product: DishComboProductModel,
    index: Int,
    isReEdit: Boolean,
    placeOrderViewModel: PlaceOrderViewModel? = null,
    onClose: () -> Unit,
    comboDetailFinishEdit: (() -> Unit)? = null
) {
    ComboInstanceActionBar(
        currentGroup = currentGroup,
        product = product,
        index = index,
        placeOrderViewModel = placeOrderViewModel,
        onClose = onClose
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Black)
            .padding(40.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(40.dp)
    ) {
        CommonButton(
            modifier = Modifier
                .width(334.dp)
                .height(100.dp),
            text = stringResource(R.string.common_cancel),
            style = ButtonStyle.Primary,
            size = ButtonSize.Medium,
            backgroundColor = Color(0xFFD33636)
        ) {
            // Cancel always ends the edit with false before the parent is told to close, so the
            // manager's edit session is finished before the view goes away.
            placeOrderViewModel?.comboSelectionManager?.endEdit(false)
            onClose.invoke()
        }
        // Confirm is enabled only when isReEdit is true, which is what the manager's
        // edit(currentCombo) check returned in ComboProductCustomizer.
        CommonButton(
            modifier = Modifier
                .weight(1f)
                .height(100.dp),
            text = stringResource(R.string.common_confirm),
            style = ButtonStyle.Primary,
            size = ButtonSize.Medium,
            enabled = isReEdit,
        ) {
            if (isReEdit) {
                // A supplied comboDetailFinishEdit callback takes over completely, so neither
                // endEdit(true) nor onClose runs on that path.
                if (comboDetailFinishEdit != null) {
                    comboDetailFinishEdit()
                } else {
                    placeOrderViewModel?.comboSelectionManager?.endEdit(true)
                    onClose.invoke()
                }
            } else {
                // Without re-editing there are three outcomes: a toast when the manager refuses
                // more products, adding the current item to its group, or marking the combo
                // confirmed when the view model or current item is absent.
                val currentItem = placeOrderViewModel?.currentCombinationDish?.value
                if (placeOrderViewModel != null && currentItem != null && !placeOrderViewModel.comboSelectionManager.canAddMoreProducts(currentItem)) {
                    ToastUtils.showShort(R.string.combo_fixed_quantity_insufficient)
                } else if (placeOrderViewModel != null && currentItem != null) {
                    placeOrderViewModel.comboSelectionManager.addComboProductToGroup(currentItem)
                } else {
                    placeOrderViewModel?.setComboConfirmed(true)
                }
                // This runs after whichever branch above ran, including the toast branch, so a
                // current pizza item is always passed to addLastUndeletablePizza here.
                if (currentItem != null && currentItem.isPizza()) {
                    placeOrderViewModel?.comboSelectionManager?.addLastUndeletablePizza(currentItem)
                }
            }
        }
    }
}

/**
 * Draws the combo name bar and a divider, then a row with a back button, the product name, an
 * optional signed price and, for several group instances, the instance tabs.
 */
@Composable
fun ComboCustomizationHeader(
    comboName: String,
    productName: String,
    price: Long? = null,
    groupCount: Int = 0,
    currentGroupIndex: Int = 0,
    placeOrderViewModel: PlaceOrderViewModel? = null,
    onBack: () -> Unit,
) {
    val multi = groupCount > 1
    val headerHeight = 120.dp
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(headerHeight)
            .padding(horizontal = 40.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            text = comboName,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = HeaderTextStyle.copy(color = colorC)
        )
    }
    Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(DividerColor))
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 40.dp, vertical = 40.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(DefaultRoundedShape)
                    .background(AccentColor)
                    .clickableNoIndication(onClick = onBack),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_common_arrow_white),
                    contentDescription = null
                )
            }
            Spacer(modifier = Modifier.width(10.dp))
            Text(
                text = productName,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = SubtitleTextStyle.copy(color = colorC)
            )
            // The price shows only when it is non-null and non-zero; the sign is written
            // separately from the formatted magnitude, so -250 becomes "-" followed by
            // formatPrice(250).
            if (price != null && price != 0L) {
                Spacer(modifier = Modifier.width(16.dp))
                Text(
                    text = "${if (price > 0) "+" else "-"}${
                        CommonUtils.formatPrice(abs(price))
                    }",
                    maxLines = 1,
                    style = SubtitleTextStyle.copy(color = colorC)
                )
            }
        }
        // Tabs appear only when there is more than one group instance, and ComboProductTabs checks
        // the same condition again itself.
        if (multi) {
            Spacer(modifier = Modifier.height(32.dp))
            ComboProductTabs(
                groupCount = groupCount,
                currentGroupIndex = currentGroupIndex,
                placeOrderViewModel = placeOrderViewModel
            )
        }
    }
}

/**
 * Decides which controls one product instance gets: a remove button on the left, a quantity adder
 * in the centre, and a customize-new button on the right.
 */
@Composable
fun ComboInstanceActionBar(
    currentGroup: DishComboModel,
    product: DishComboProductModel,
    index: Int,
    placeOrderViewModel: PlaceOrderViewModel? = null,
    onClose: () -> Unit,
) {
    val groupId = currentGroup.id
    // group_type 0 is treated as a single-selection group; every other value takes the
    // multi-selection checks.
    val isSingle = currentGroup.group_type == 0
    val isPizza = product.isPizza()
    // Quantity defaults to 1 when there is no view model or the index is outside
    // groupInstanceCounts, and groupCount defaults to 1 when there are no counts.
    val quantity = placeOrderViewModel?.groupInstanceCounts?.getOrNull(index) ?: 1
    val groupCount = placeOrderViewModel?.groupInstanceCounts?.size ?: 1
    // With no view model, both canDelete and canModify come out false because the null result is
    // compared with true.
    val canDelete = if (isSingle) {
        placeOrderViewModel?.comboSelectionManager?.canDeleteSingleProduct(groupId, product) == true
    } else {
        placeOrderViewModel?.comboSelectionManager?.canDeleteMultiProduct(groupId, product) == true
    }
    val canModify = if (isSingle) {
        placeOrderViewModel?.comboSelectionManager?.canModifySingleProduct(groupId, product) == true
    } else {
        placeOrderViewModel?.comboSelectionManager?.canModifyMultiProduct(groupId, product) == true
    }
    // Only pizzas can be customized. It is true either when there are several instances and this
    // one has quantity 1 (for example groupCount 3 and quantity 1), or in a multi group that
    // disallows repeat selection.
    val canCustomize = if (isPizza) {
        (groupCount > 1 && quantity == 1) || (!isSingle && !currentGroup.allow_repeat_select.orFalse())
    } else {
        false
    }
    // A single group offers a new group only for quantity above 1, and a group that allows repeats
    // always offers it. A pizza in a type-1 group without repeats asks isCanNewGroupState, and
    // anything else falls back to the pizza flag.
    val canNew = if (isSingle) {
        quantity > 1
    } else if (currentGroup.allow_repeat_select == true) {
        true
    } else {
        if (isPizza && currentGroup.group_type == 1 && !currentGroup.allow_repeat_select.orFalse()) {
            placeOrderViewModel?.comboSelectionManager?.isCanNewGroupState(currentGroup, product) == true
        } else {
            isPizza
        }
    }
    Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(DividerColor))

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(horizontal = 40.dp, vertical = 24.dp),
        contentAlignment = Alignment.Center
    ) {
        // Single groups delete without feedback; multi groups show the removed toast and close
        // only when deleteMultiProduct returns true.
        if (canDelete) {
            Box(modifier = Modifier.align(Alignment.CenterStart)) {
                CommonButton(
                    text = stringResource(R.string.combo_remove_current),
                    style = ButtonStyle.OutlineAccent,
                    size = ButtonSize.ExtraLarge,
                    shape = DefaultRoundedShape
                ) {
                    if (isSingle) {
                        placeOrderViewModel?.comboSelectionManager?.deleteSingleProduct(
                            groupId,
                            product,
                            index
                        )
                    } else {
                        val result = placeOrderViewModel?.comboSelectionManager?.deleteMultiProduct(
                            groupId,
                            product,
                            index
                        ) == true
                        if (result) {
                            ToastUtils.showLong(R.string.combo_removed)
                            onClose()
                        }
                    }
                }
            }
        }

        // addEnabled is false whenever canCustomize is true. Otherwise it is enabled unless the
        // manager returns false, so a missing view model leaves it enabled. removeEnabled uses
        // canAddSingleProduct for single groups, and otherwise needs both !canCustomize and
        // canModify.
        DishesAdder(
            count = quantity,
            size = 48,
            canIncrease = if (!canCustomize) placeOrderViewModel?.comboSelectionManager?.canAddMultiProduct(
                groupId,
                product,
                index
            ) != false else false,
            canDecrease = if (isSingle) placeOrderViewModel?.comboSelectionManager?.canAddSingleProduct(
                product
            ) == true else !canCustomize && canModify,
            onOperate = {
                val result = placeOrderViewModel?.comboSelectionManager?.changeInstanceCount(
                    groupId,
                    product,
                    index,
                    if (it == DishesOperate.Add) 1 else -1
                ) ?: true
                if (!result && it == DishesOperate.Add) {
                    ToastUtils.showShort(R.string.combo_group_complete)
                }
            }
        )
        // The button label depends on single versus multi group. It is enabled by canModify, and
        // the click repeats that check, showing the group-complete toast instead of creating a
        // group.
        if (canNew) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
            ) {
                CommonButton(
                    text = stringResource(if (isSingle) R.string.combo_customize_separately else R.string.combo_customize_new),
                    style = ButtonStyle.OutlineAccent,
                    size = ButtonSize.ExtraLarge,
                    enabled = canModify,
                    shape = DefaultRoundedShape
                ) {
                    if (canModify) {
                        placeOrderViewModel?.comboSelectionManager?.newGroup(groupId, product)
                    } else {
                        ToastUtils.showShort(R.string.combo_group_complete)
                    }
                }
            }
        }
    }
}

/**
 * Full-screen editor for the attributes of the current combo product within its group instance. It
 * draws nothing when the current combination, the group id, or a matching group in the dish's
 * combo_group_list is missing.
 */
@Composable
fun ComboProductCustomizer(
    dish: DishesModel,
    close: () -> Unit,
    placeOrderViewModel: PlaceOrderViewModel? = null
) {
    // A caller-supplied view model is preferred; otherwise the one scoped to the current
    // ViewModelStoreOwner is used.
    val orderViewModel = placeOrderViewModel ?: viewModel<PlaceOrderViewModel>()
    val currentCombo = orderViewModel.currentCombinationDish.value ?: return
    val currentGroupId = orderViewModel.currentGroupId ?: return
    val currentGroupIndex = orderViewModel.currentGroupIndex
    val currentGroup = dish.combo_group_list?.firstOrNull { it.id == currentGroupId } ?: return
    // Maps each extra id to its selected ExtraValue list for this group, product and instance.
    // AttrListView and selectAttr both work on this same map, and the price is read from it.
    val productIdMapAttr = orderViewModel.comboSelectionManager.getProductIdMap(
        currentGroupId,
        currentCombo,
        currentGroupIndex
    )
    // Holds the displayed price across recompositions. It starts at 0 until the effect or an
    // attribute callback computes it.
    val total = remember { mutableStateOf(0L) }

    // Keyed on a list copy of the map's value lists. The AttrListView price callback below also
    // recomputes the total directly after a change.
    LaunchedEffect(productIdMapAttr.values.toList()) {
        updateComboPrice(currentCombo, productIdMapAttr, total)
    }

    // The empty click handlers keep touches from reaching the content underneath
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(RightContentBG)
            .clickableNoIndication(onClick = {}),
        contentAlignment = Alignment.TopCenter
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .clickableNoIndication(onClick = {}),
        ) {
            // The signed price is passed only for pizza products. The tab count is 0 when the view
            // model has no instance counts.
            ComboCustomizationHeader(
                comboName = dish.name,
                productName = currentCombo.displayPizzaName(currentGroup),
                price = if (currentCombo.isPizza()) total.value else null,
                groupCount = orderViewModel.groupInstanceCounts?.size ?: 0,
                currentGroupIndex = currentGroupIndex,
                placeOrderViewModel = orderViewModel,
                onBack = {
                    orderViewModel.comboSelectionManager.endEdit(false)
                    close.invoke()
                }
            )
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 40.dp)
                    .padding(bottom = 40.dp),
                verticalArrangement = Arrangement.spacedBy(40.dp)
            ) {
                // Extras come from the group's unique product with the same id as the current
                // combo, so if none matches, no attribute lists are drawn.
                val findItem = currentGroup.getUniqueTileProducts().find { it.id == currentCombo.id }
                // The editing-locked flag reads the placeOrderViewModel parameter, so it is false
                // when the caller passed none, even though orderViewModel exists. The three
                // callbacks select a value in the shared map, recompute the total, and notify the
                // manager in that order of parameters.
                findItem?.availableAddOns()?.forEach { extra ->
                    ExtraSection(
                        0,
                        extra,
                        productIdMapAttr,
                        extra.type == "needing",
                        placeOrderViewModel?.isEditingLocked() ?: false,
                        { extraValue ->
                            orderViewModel.comboSelectionManager.selectAttr(extra, extraValue, productIdMapAttr)
                        },
                        { updateComboPrice(currentCombo, productIdMapAttr, total) },
                        { orderViewModel.comboSelectionManager.notifyAttrChanged() }
                    )
                }
            }
            // isReEdit comes from comboSelectionManager.edit(currentCombo), which also controls
            // whether Confirm is enabled.
            ComboBottomBar(
                currentGroup = currentGroup,
                product = currentCombo,
                index = currentGroupIndex,
                isReEdit = orderViewModel.comboSelectionManager.edit(currentCombo),
                placeOrderViewModel = orderViewModel,
                onClose = { close() }
            )
        }
    }
}

// Base price of the product plus the price of every selected attribute value
private fun updateComboPrice(
    product: DishComboProductModel,
    attrMap: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>,
    total: MutableState<Long>
) {
    // Starts from the base price. Each selected value adds extraValuePrice(0, model), where the
    // extra model is passed only when its type is "needing". For example, base 1000 with values
    // priced 200 and 150 gives 1350. Extra ids not found in the product's list get a null model.
    var sum = product.priceDiff()
    for ((extraId, attrList) in attrMap) {
        val extraModel = product.availableAddOns().firstOrNull { it.id == extraId }
        for (value in attrList) {
            sum += value.extraValuePrice(0, if (extraModel?.type == "needing") extraModel else null)
        }
    }
    // The total is written once at the end, so the state changes a single time per recalculation.
    total.value = sum
}

/**
 * Numbered tabs, one per group instance. They share the row width equally when 200dp tabs fit;
 * otherwise they keep 200dp each and scroll horizontally.
 */
@Composable
fun ComboProductTabs(
    groupCount: Int,
    currentGroupIndex: Int,
    placeOrderViewModel: PlaceOrderViewModel? = null
) {
    if (groupCount > 1) {
        val density = LocalDensity.current
        val defaultItemWidth = with(density) { 200.dp.toPx() }
        // The width is 0 until the first layout pass, so the first frame uses the default width in
        // scroll mode, and onGloballyPositioned then triggers recomposition with the measured
        // width.
        var containerWidth by remember { mutableStateOf(0f) }
        // For example, a 900px row with 3 tabs of 400px needs 1200px, so it scrolls; with 2 tabs
        // (800px) it fits, and each tab becomes 450px.
        val isFixedWidth = containerWidth > 0f && (groupCount * defaultItemWidth) <= containerWidth
        val itemWidth = if (isFixedWidth) containerWidth / groupCount else defaultItemWidth
        val scrollState = rememberScrollState()
        // Reruns when the selection or measured widths change. In the 3-tab example, selecting
        // index 2 gives 800 - 450 + 200 = 550, which is clamped to the maximum scroll of 1200 -
        // 900 = 300.
        LaunchedEffect(currentGroupIndex, itemWidth, containerWidth) {
            // Scroll so that the selected tab sits in the middle of the row
            if (!isFixedWidth && itemWidth > 0f && containerWidth > 0f) {
                scrollState.animateScrollTo(
                    (currentGroupIndex * itemWidth - containerWidth / 2 + itemWidth / 2).toInt()
                        .coerceIn(0, (groupCount * itemWidth - containerWidth).toInt().coerceAtLeast(0))
                )
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .onGloballyPositioned { containerWidth = it.size.width.toFloat() }
                .clip(DefaultRoundedShape)
                .border(1.dp, Color(0xFFE0E0E0), DefaultRoundedShape)
                .then(if (isFixedWidth) Modifier else Modifier.horizontalScroll(scrollState)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Labels are 1-based, and a tap hands the 0-based index to selectGroupInstance, which
            // decides what the current instance becomes.
            repeat(groupCount) { index ->
                val isSelected = index == currentGroupIndex
                Box(
                    modifier = Modifier
                        .width(with(density) { itemWidth.toDp() })
                        .fillMaxHeight()
                        .clip(DefaultRoundedShape)
                        .background(if (isSelected) AccentColor else Color.Transparent)
                        .clickableNoIndication(onClick = {
                            placeOrderViewModel?.comboSelectionManager?.selectGroupInstance(index)
                        }),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = (index + 1).toString(),
                        style = TabTextStyle.copy(color = if (isSelected) Color.White else TabTextColor)
                    )
                }
            }
        }
    }
}
