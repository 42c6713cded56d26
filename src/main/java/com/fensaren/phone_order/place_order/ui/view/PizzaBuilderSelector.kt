/*
 * Compose screens for building a pizza one step at a time, either as a standalone dish or while
 * editing a product inside a combo. PizzaBuilderSelector holds the current step index and one
 * PizzaBuilderHelper. It reads and writes all selections through the shared PlaceOrderViewModel
 * and joins a step sidebar on the left to a content pane on the right. PizzaStepContent draws the
 * current step as size options or as extra and topping sections, and every pick goes back into the
 * view model. The header, price and bottom bar then recompute from that same state, and choosing a
 * size or pressing the bottom button advances the step through the helper.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.PizzaBuilderStep
import com.fensaren.data.dish.model.PizzaBuilderStepItem
import com.fensaren.data.dish.model.PizzaSizeGroupItem
import com.fensaren.phone_common.order.model.getSizeInStockValues
import com.fensaren.phone_common.order.model.getStepTitle
import com.fensaren.phone_common.order.model.isRequired
import com.fensaren.phone_order.place_order.model.PizzaPriceResult
import com.fensaren.phone_order.place_order.view_model.DishesOperate
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import com.fensaren.project_common.utils.PriceFormatter
import com.fensaren.phone_order.R
import app.dish.combo.displayPizzaName
import app.dish.combo.resolvePizzaForSize
import dish.extensions.priceDiff
import phone_order.combo.PizzaBuilderHelper
import phone_order.combo.PizzaPriceCalculator
import app.common.StringResources
import app.theme.AppTypography
import app.theme.ThemeColors
import com.blankj.utilcode.util.ToastUtils
import com.google.accompanist.flowlayout.FlowRow
import ext.isTrue
import ui.clickeffect.clickableNoIndication

/** ========== Pizza Builder 处理 ========== */
@Composable
fun PizzaBuilderFreeView(freeToppings: List<String>, price: Long) {
    // Builds the label followed by a comma-separated list of names, so ["Ham", "Olive"] becomes
    // "<label>: Ham, Olive".
    val last = stringResource(R.string.pizza_free_toppings) + ": " + freeToppings.joinToString(", ") { it }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 60.dp)
            .background(Color(0xFFE7F9EE))
            .padding(horizontal = 24.dp, vertical = 18.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The name list takes all width left over by the fixed 150dp price text and is cut to
            // two lines with an ellipsis, so long lists never push the price off the row.
            Text(
                last,
                modifier = Modifier.weight(1f),
                style = AppTypography.body.copy(color = ThemeColors.colorState),
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            // The price is the saved amount passed in by the caller, formatted through
            // CommonUtils; this view does no arithmetic on it.
            val savePrice = PriceFormatter.formatWithSymbol(price)
            Text(
                stringResource(R.string.common_save) + "  " + savePrice,
                modifier = Modifier.width(150.dp),
                style = AppTypography.body.copy(color = ThemeColors.colorState),
                textAlign = TextAlign.End
            )
        }
    }
}

/**
 * Shows a step item's title, with an optional required marker.
 */
@Composable
fun PizzaBuilderNameView(
    stepItem: PizzaBuilderStepItem,
    showRequired: Boolean = true
) {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
        Text(
            text = stepItem.getStepTitle(),
            style = AppTypography.title.copy(color = ThemeColors.colorC),
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 40.dp),
            textAlign = TextAlign.Start
        )
        // The marker needs both the caller's flag and the item's own isRequired(); the size view
        // passes false, so size steps never show it.
        if (showRequired && stepItem.isRequired()) {
            // The negative x offset draws the asterisk 12dp to the left of where the title starts,
            // in the padding before it, rather than shifting the title.
            Text(
                text = "*",
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .offset(x = (-12).dp),
                style = AppTypography.title.copy(color = ThemeColors.colorState)
            )
        }
    }
}

/**
 * Full-screen pizza builder: in combo editing mode it shows the combo header and bottom bar,
 * otherwise the dish header and a bar with quantity and add-to-cart.
 */
@Composable
fun PizzaBuilderSelector(
    dish: DishesModel,
    isEditing: Boolean = false,
    selectedIds: List<String>? = null,
    disabledIds: Set<String>? = null,
    initialStep: Int = 0,
    initialPrice: Long = 0,
    onConfirm: (() -> Unit)? = null,
    close: () -> Unit
) {
    // All selection state (size, extras, toppings, quantity, combo data) lives in this shared view
    // model, so the sidebar, content and bottom bar read one source.
    val place_viewModel = viewModel<PlaceOrderViewModel>()
    val selectedProduct = place_viewModel.comboProductState().value
    val comboModel = place_viewModel.currentCombo()
    val quantityTotal = place_viewModel.currentSlot

    // A dish with no steps gives an empty list, so the sidebar is empty and the content pane finds
    // no step at the current index.
    val steps = dish.pizza_builder_steps.orEmpty()

    // The step index survives recomposition but starts from initialStep; it is only changed by
    // sidebar taps, size selection and the bottom button.
    var currentStep by remember { mutableIntStateOf(initialStep) }
    // One helper instance is kept for the screen's lifetime, so step and missing checks reuse the
    // same object across recompositions.
    val pizzaBuilderHelper = remember { PizzaBuilderHelper() }
    // 每次点击"下一步"递增，用于刷新步骤内容中的选中位置
    var nextPressCount by remember { mutableIntStateOf(0) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ThemeColors.colorR)
            .clickableNoIndication {},
        contentAlignment = Alignment.TopCenter
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .clickableNoIndication {},
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Recomputed on every recomposition from the view model's current selections; its
            // freeUnitKeys and freeToppingPrice also feed the free-toppings banner in the content
            // pane.
            val result = place_viewModel.calculatePizzaPrice(dish)
            val fallbackPrice = initialPrice
            // Editing mode only applies when a combo and a selected product both exist; then the
            // base price comes from the combo product matching the chosen size, falling back to
            // the selected product when no size is chosen, otherwise from initialPrice.
            val price = if (isEditing && comboModel != null && selectedProduct != null) {
                val currentSizeId = place_viewModel.selectedSizeState().value
                val target = currentSizeId?.size_id?.let { sizeId ->
                    selectedProduct.resolvePizzaForSize(comboModel, sizeId)
                } ?: selectedProduct
                target.priceDiff()
            } else {
                fallbackPrice
            }
            // totalShow is shown only in the combo header; the non-editing bottom bar uses
            // result.totalPrice instead.
            val totalShow = PizzaPriceCalculator().addPriceDelta(price, result)
            if (isEditing && comboModel != null && selectedProduct != null) {
                val currentSizeId = place_viewModel.selectedSizeState().value
                val target = currentSizeId?.size_id?.let { sizeId ->
                    selectedProduct.resolvePizzaForSize(comboModel, sizeId)
                } ?: selectedProduct
                // The title comes from the combo dish name, and the subtitle is the display name
                // of the size-matched product, so it changes with the chosen size.
                val title = place_viewModel.comboDishState().value?.name.orEmpty()
                val titleSub = target.displayPizzaName(comboModel)
                // With no combo selections the limit shown is 0.
                val limit = place_viewModel.comboSelections()?.size ?: 0
                ComboCustomizationHeader(
                    comboName = title,
                    productName = titleSub,
                    price = totalShow,
                    groupCount = limit,
                    currentGroupIndex = quantityTotal,
                    placeOrderViewModel = place_viewModel,
                    onBack = close
                )
            } else {
                OrderAddCartTitleView(dish)
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(ThemeColors.colorP))
            }
            //确定按钮
            val canAdd = if (isEditing && selectedProduct != null) {
                // In combo editing the combo manager alone decides confirmability; the step and
                // missing checks below apply only to the standalone dish.
                place_viewModel.comboManager().canConfirm(selectedProduct)
            } else {
                // Both conditions must hold: every step done by the helper's rules and no missing
                // items reported in the second value of checkMissing.
                pizzaBuilderHelper.areStepsValid(place_viewModel, steps) && !pizzaBuilderHelper.getToppingCountAndOverLimit(place_viewModel).second
            }
            Row(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // A sidebar tap is vetoed when the target step holds an item with group_type 3 and
                // no size is selected yet; the index then stays unchanged and a toast is shown.
                PizzaStepSidebar(
                    modifier = Modifier.width(240.dp),
                    steps = steps,
                    currentStep = currentStep,
                    viewModel = place_viewModel,
                    pizzaBuilder = pizzaBuilderHelper) { index ->
                    val sizeGroups = steps.getOrNull(index)?.items.orEmpty()
                    val hasSize = sizeGroups.any { it.group_type == 3 }
                    if (hasSize && place_viewModel.selectedSizeState().value == null) {
                        ToastUtils.showShort(StringResources.getString(R.string.pizza_select_size_first))
                        return@PizzaStepSidebar
                    }
                    // Only reached when the size check passes; the content pane then renders the
                    // new step.
                    currentStep = index
                }
                val step = steps.getOrNull(currentStep)
                // Only in combo editing does each size option price come from the combo product
                // found for that size id; null leaves PizzaStepSizeView to use the sku sale price.
                val sizePrice: ((String?) -> Long?)? = if (isEditing && comboModel != null && selectedProduct != null) {
                    { sizeId -> selectedProduct.resolvePizzaForSize(comboModel, sizeId).priceDiff() }
                } else {
                    null
                }
                // Passing nextPressCount as refreshKey makes the content recompute its scroll
                // target on each Next press even when the step index stays the same.
                PizzaStepContent(
                    modifier = Modifier.weight(1f),
                    dish = dish,
                    step = step,
                    viewModel = place_viewModel,
                    pizzaBuilder = pizzaBuilderHelper,
                    result = result,
                    refreshKey = nextPressCount,
                    selectedIds = selectedIds,
                    disabledIds = disabledIds,
                    sizePrice = sizePrice,
                    onSetCompleted = {
                        currentStep = pizzaBuilderHelper.findFirstInvalidStep(place_viewModel, currentStep, steps)
                        if (pizzaBuilderHelper.getToppingCountAndOverLimit(place_viewModel).second) {
                            pizzaBuilderHelper.showToppingTips(place_viewModel)
                        }
                    }
                )
            }
            // The same three-way condition as the header, so combo header and combo bottom bar
            // always appear together.
            if (isEditing && comboModel != null && selectedProduct != null) {
                ComboBottomBar(
                    comboModel,
                    selectedProduct,
                    quantityTotal,
                    canAdd,
                    place_viewModel,
                    close,
                    { onConfirm?.invoke() }
                )
            } else {
                // Unit total times quantity: a result.totalPrice of 1250 with quantity 3 shows
                // 3750.
                val totalPrice = result.totalPrice * place_viewModel.quantityState().value.toLong()
                val isAllDone = pizzaBuilderHelper.areStepsValid(place_viewModel, steps)
                val quantity = place_viewModel.quantityState().value
                val hasMissing = pizzaBuilderHelper.getToppingCountAndOverLimit(place_viewModel).second
                // The label follows only isAllDone, while the button action follows canAdd, which
                // also needs no missing items.
                val buttonText = if (isAllDone) R.string.kiosk_add_to_cart else R.string.common_next
                OrderAddCartBottomBar(
                    totalPrice,
                    quantity,
                    { operate ->
                        when (operate) {
                            // Quantity is kept within 1..99: Sub at 1 and Add at 99 do nothing.
                            DishesOperate.Sub -> if (place_viewModel.quantityState().value > 1) {
                                val quantityState = place_viewModel.quantityState()
                                quantityState.value = quantityState.value - 1
                            }
                            DishesOperate.Add -> if (place_viewModel.quantityState().value < 99) {
                                val quantityState = place_viewModel.quantityState()
                                quantityState.value = quantityState.value + 1
                            }
                            else -> {}
                        }
                    },
                    close,
                    {
                        // Adds the dish with the current quantity, size, extras turned into lists
                        // and a list copy of the topping selections, then closes the builder.
                        if (canAdd) {
                            place_viewModel.updateCart(
                                DishesOperate.Add,
                                dish,
                                quantity = place_viewModel.quantityState().value,
                                pizzaSizeItem = place_viewModel.selectedSizeState().value,
                                pizzaModifiers = place_viewModel.selectedPizzaModifiers.mapValues { it.value.toList() },
                                pizzaToppings = place_viewModel.selectedToppings.toList()
                            )
                            close()
                        } else if (place_viewModel.selectedSizeState().value == null) {
                            // Without a size, the button neither adds nor advances, it only shows
                            // a toast.
                            ToastUtils.showShort(StringResources.getString(R.string.pizza_select_size_first))
                        } else {
                            // Marks that Next was pressed, then bumps the refresh key so the
                            // content pane recomputes its scroll target before the step moves on.
                            place_viewModel.setNextPressed(true)
                            nextPressCount += 1
                            // The helper picks the next index, which may stay the same, hence the
                            // separate refresh key; any missing items are then handled through
                            // handleMissingOnNext, not handleMissing.
                            currentStep = pizzaBuilderHelper.findFirstInvalidStep(place_viewModel, currentStep, steps)
                            if (pizzaBuilderHelper.getToppingCountAndOverLimit(place_viewModel).second) {
                                pizzaBuilderHelper.showPayOkDialog(place_viewModel)
                            }
                        }
                    },
                    canAdd,
                    buttonText,
                    hasMissing
                )
            }
        }
    }
}

/**
 * Shows one size group as a wrapping row of selectable options, with optional filtering, disabling
 * and price overrides.
 */
@Composable
fun PizzaStepSizeView(
    stepItem: PizzaBuilderStepItem,
    sizeGroup: PizzaSizeGroupItem?,
    onSelect: (PizzaSizeGroupItem) -> Unit,
    selectedIds: List<String>? = null,
    disabledIds: Set<String>? = null,
    sizePrice: ((String?) -> Long?)? = null
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start
    ) {
        PizzaBuilderNameView(stepItem = stepItem, showRequired = false)
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            mainAxisSpacing = 20.dp,
            crossAxisSpacing = 20.dp
        ) {
            // Starts from the item's in-stock sizes.
            val availableSizes = stepItem.getSizeInStockValues()
            val `selected_size` = selectedIds
            // With no selectedIds every in-stock size is shown; otherwise sizes appear in
            // selectedIds order and ids with no in-stock match are dropped. Available A, B, C with
            // selectedIds [C, A, X] shows C then A.
            val displaySizes = if (`selected_size`.isNullOrEmpty()) {
                availableSizes
            } else {
                // Sizes with a null or blank size_id cannot be looked up, so they never appear
                // when selectedIds is given.
                val sizeMap = availableSizes.mapNotNull { s ->
                    s.size_id?.takeIf { it.isNotBlank() }?.let { id -> id to s }
                }.toMap()

                `selected_size`.mapNotNull { sizeMap[it] }
            }
            displaySizes.forEach { size ->
                val disabled = !size.size_id.isNullOrBlank() && disabledIds?.contains(size.size_id) == true
                // A disabled size is drawn as checked and its click does nothing, so it looks
                // chosen but cannot be toggled; a size with a blank id is never disabled.
                val checked = sizeGroup?.size_id == size.size_id || disabled
                // With an override function the price comes from it; otherwise from the sku sale
                // price, or 0 when there is no sku.
                val overridePrice = sizePrice?.invoke(size.size_id)
                val actualPrice = overridePrice ?: (size.sku?.sale_price ?: 0L)

                // An override price is passed as its absolute value, so -200 shows as 200, and the
                // twelfth argument is true only when the override is above zero.
                OrdersExtraOptionCard(
                    size.name,
                    size.sku?.stock_status,
                    null,
                    null,
                    checked,
                    false,
                    false,
                    true,
                    if (overridePrice != null) kotlin.math.abs(actualPrice) else actualPrice,
                    0,
                    !disabled,
                    overridePrice != null && actualPrice > 0L,
                    { if (!disabled) onSelect(size) },
                    {},
                    {}
                )
            }
        }
    }
}

/**
 * Renders a non-size step item as an extra-option section when it has extra_option, else as a
 * topping section when it has topping, else nothing.
 */
@Composable
fun PizzaStepOtherView(
    dish: DishesModel,
    pizzaBuilder: PizzaBuilderHelper,
    stepItem: PizzaBuilderStepItem,
    viewModel: PlaceOrderViewModel,
    onCountChange: () -> Unit,
    onClick: () -> Unit = {}
) {
    val pricingRule = dish.template_pricing_rule
    // extra_option is checked first, so an item carrying both an extra option and a topping only
    // shows the extra option.
    if (stepItem.extra_option != null) {
        val extra = stepItem.extra_option!!
        val extraCache = viewModel.extraCache()
        // isWaiting is true only when the extra option's type is exactly "needing".
        val isWaiting = stepItem.extra_option?.type == "needing"
        val isEdit = viewModel.isPizzaEdited

        ExtraSection(
            0,
            extra,
            extraCache,
            isWaiting,
            isEdit,
            { item ->
                viewModel.comboSelection.toggleExtra(stepItem.extra_option!!, item, viewModel.selectedPizzaModifiers)
            },
            onCountChange,
            onClick
        )
    } else if (stepItem.topping != null) {
        // Toppings read the current size, topping selections and pricing rule from the view model;
        // portionType is 0 when there is no pricing rule.
        ToppingSection(
            pizzaBuilder = pizzaBuilder,
            pizzaPriceCalculator = viewModel.pizzaPriceCalculator,
            sizeGroupItem = viewModel.pizzaSizeGroup.value, // 传入尺寸
            topping = stepItem.topping!!,
            pricingRule = pricingRule,
            selectedPizzaToppings = viewModel.selectedToppings,
            mode = pricingRule?.portion_type ?: 0,
            showTips = viewModel.isPizzaEdited,
            onSelect = { t, portions ->
                viewModel.addTopping(t, stepItem.topping!!, portions, pricingRule?.topping_quantity_options?.firstOrNull { it.is_default.isTrue() }?.id)
            },
            onTogglePortion = { t, p ->
                viewModel.togglePortion(t, stepItem.topping!!.id, p)
            },
            updateToppingQuantity = { t, q ->
                viewModel.setToppingLevel(t, stepItem.topping!!.id, q.id)
            },
            onClose = onClick // 传入 onClick
        )
    }
}

/**
 * Vertical list of step titles, with the current step drawn on white in the primary color.
 */
@Composable
fun PizzaStepSidebar(
    modifier: Modifier = Modifier,
    steps: List<PizzaBuilderStep>,
    currentStep: Int,
    viewModel: PlaceOrderViewModel,
    pizzaBuilder: PizzaBuilderHelper,
    onSelect: (Int) -> Unit
) {
    LazyColumn(
        modifier = modifier
            .width(240.dp)
            .fillMaxHeight()
            .background(ThemeColors.colorR)
    ) {
        // The tap only reports the index; the caller decides whether the step actually changes.
        itemsIndexed(steps) { index, step ->
            val isSelected = index == currentStep
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (isSelected) Color.White else ThemeColors.colorR)
                    .clickable { onSelect(index) }
                    .padding(12.dp)
            ) {
                Text(
                    text = remember(step) { step.title.orEmpty() },
                    color = if (isSelected) ThemeColors.colorState else ThemeColors.colorC,
                    style = AppTypography.body,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/**
 * Shows the scrollable contents of one step and, beneath it, the free-toppings banner when any
 * free toppings apply.
 */
@Composable
fun PizzaStepContent(modifier: Modifier = Modifier,
                     dish: DishesModel,
                     step: PizzaBuilderStep?,
                     viewModel: PlaceOrderViewModel,
                     pizzaBuilder: PizzaBuilderHelper,
                     result: PizzaPriceResult,
                     refreshKey: Int,
                     selectedIds: List<String>?=null,
                     disabledIds: Set<String>?=null,
                     sizePrice: ((String?) -> Long?)?=null,
                     onSetCompleted:()->Unit) {
    val listState = rememberLazyListState()

    // Each step change jumps the list back to the top before any auto-scroll to a selection.
    LaunchedEffect(step) {
        listState.scrollToItem(0)
    }

    // 查找当前选中的 index
    val isEditMode = viewModel.isPizzaEdited
    // Recomputed when edit mode, the step or refreshKey changes; only in edit mode on a step_type
    // 2 step does it find the first item with a selected count above 0, and -1 (nothing selected)
    // becomes null.
    val selectedIndex = remember(isEditMode, step, refreshKey) {
        if (viewModel.isPizzaEdited && step != null && step.step_type == 2) {
            step.items?.indexOfFirst { item ->
                pizzaBuilder.countSelectedFromModel(viewModel, item) > 0
            }?.takeIf { it >= 0 }
        } else null
    }

    // 自动滚动到选中的 index
    LaunchedEffect(selectedIndex) {
        // Null means no scroll, so the list stays at the top set by the step effect.
        if (selectedIndex != null) {
            listState.animateScrollToItem(selectedIndex)
        }
    }

    Column(
        modifier = Modifier
    ) {
        LazyColumn(modifier = modifier
            .weight(1f)
            .fillMaxWidth()
            .padding(40.dp), state = listState, verticalArrangement = Arrangement.spacedBy(40.dp)) {
            // Only step_type 1 and 2 produce content; a null step or any other type leaves the
            // list empty.
            if (step != null && step.step_type == 1) {
                step.items?.let { items ->
                    itemsIndexed(items) { _, item ->
                        PizzaStepSizeView(
                            stepItem = item,
                            sizeGroup = viewModel.pizzaSizeGroup.value,
                            onSelect = { size ->
                                viewModel.pizzaSizeGroup.value = size
                                onSetCompleted()
                            },
                            selectedIds = selectedIds,
                            disabledIds = disabledIds,
                            sizePrice = sizePrice
                        )
                    }
                }
            } else if (step != null && step.step_type == 2) {
                // Each item becomes an extra or topping section; count changes are ignored here.
                step.items?.let { items ->
                    itemsIndexed(items) { _, item ->
                        PizzaStepOtherView(
                            dish = dish,
                            pizzaBuilder = pizzaBuilder,
                            stepItem = item,
                            viewModel = viewModel,
                            onCountChange = {}
                        )
                    }
                }
            }
        }
        // The banner needs both free unit keys and at least one resolved name, so keys with no
        // matching name show nothing.
        if (result.freeUnitKeys.isNotEmpty()) {
            val last = viewModel.freeUnitToppings(result.freeUnitKeys).mapNotNull { it.extraValue?.name }
            if (last.isNotEmpty()) {
                PizzaBuilderFreeView(last, result.freeToppingPrice)
            }
        }

    }
}
