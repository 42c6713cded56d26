/*
 * Renders a full-screen dialog for building a combo dish and adding it to the cart through
 * PlaceOrderViewModel. ComboProductSelector switches between a chooser (group sidebar plus a
 * three-column product grid) and a review list of every chosen product. A local reviewing flag
 * drives that switch; it starts false for unfixed combos and true for all others. All selection
 * data lives in vm.comboSelection, vm.comboQuantity and vm.nestedPizzaStates, so the chooser, the
 * review list and the bottom bar all read the same state. The confirm action moves from chooser to
 * review to cart, and only the last step calls vm.operateDish and closes.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.dish.model.DishComboModel
import com.fensaren.data.dish.model.DishComboProductModel
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.order.model.PizzaPortion
import com.fensaren.phone_common.order.model.getSelectedToppingsByPortion
import com.fensaren.phone_common.ui.view.CommonNumberBadgeView
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.view_model.DishesOperate
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import app.dish.combo.displayPizzaName
import app.dish.combo.getUniqueTileProducts
import app.dish.combo.isPizza
import dish.extensions.availableAddOns
import dish.extensions.customOptions
import dish.extensions.availableProducts
import dish.extensions.getSelectableCount
import dish.extensions.isCountLimited
import dish.extensions.isUnfixedCombo
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import ui.clickeffect.clickableNoIndication
import ui.clickeffect.rememberUrlPainter

@Composable
fun ComboProductSelector(
    dish: DishesModel,
    close: () -> Unit,
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so
    // comboSelection and comboQuantity are shared with the screen that opened this dialog. The
    // quantity therefore outlives the dialog unless a close path resets it, as the ones below do.
    val vm = viewModel<PlaceOrderViewModel>()
    // A dish with no group list is treated as an empty combo. Every group check below then passes
    // vacuously; for example, allComplete is true for zero groups.
    val combo = dish.combo_group_list ?: emptyList()
    // Picks the flow: unfixed combos start in the chooser, and every other dish starts on the
    // review list, because isReviewing begins as the negation of this value.
    val unfixedCombo = dish.isUnfixedCombo()
    // true while the summary of all chosen products is shown instead of the chooser
    val isReviewing = remember { mutableStateOf(!unfixedCombo) }

    // Full-size masked backdrop. The white panel inside it also swallows clicks, so taps on empty
    // panel space do nothing.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ThemeColors.colorS)
            // consumes clicks so they don't reach the screen below
            .clickableNoIndication {},
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .clickableNoIndication {},
        ) {
            OrderAddCartTitleView(dish)

            // Recomputed on each recomposition. The confirm handler captures this value to choose
            // between adding to the cart, moving to review, or flagging missing picks.
            val allComplete = combo.all { vm.comboSelection.isGroupComplete(it) }
            // Set only when confirm is pressed with an incomplete combo and never cleared in this
            // function, so once raised, the grid's missing-pick warnings stay on for as long as
            // the dialog is composed.
            val showUnselectedTips = remember { mutableStateOf(false) }
            // Index into combo of the group shown in the chooser. The sidebar, the grid and the
            // confirm handler share it, and the confirm handler jumps it to the first incomplete
            // group.
            val selectedIndex = remember { mutableStateOf(0) }

            // start on the first group that offers a choice
            LaunchedEffect(combo) {
                // indexOfFirst returns -1 when no group has selectable products. The guard then
                // leaves the index at 0. The effect reruns only when the combo list reference
                // changes.
                val index = combo.indexOfFirst { it.availableProducts().isNotEmpty() }
                if (index >= 0) {
                    selectedIndex.value = index
                }
            }

            // A 1dp ThemeColors.colorP rule separates the header from the body in both modes.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(ThemeColors.colorP),
            )

            // The chooser shows only for unfixed combos that are not yet in review. Fixed combos
            // always take the else branch, whatever isReviewing holds.
            if (unfixedCombo && !isReviewing.value) {
                // The tips flag is passed in as isFixedCombo, and the grid uses it to show how
                // many picks are still missing in the selected group.
                ComboProductChooserContent(
                    modifier = Modifier.weight(1f),
                    combo = combo,
                    vm = vm,
                    selectedIndex = selectedIndex,
                    isFixedCombo = showUnselectedTips.value,
                )
            } else {
                // True if any selectable product that is not a pizza carries custom options.
                // Pizzas are left out of this test, so a combo whose only customisable items are
                // pizzas shows no banner.
                val needsEdit = combo.any { group ->
                    group.availableProducts().any { product ->
                        !product.isPizza() && product.customOptions().isNotEmpty()
                    }
                }
                if (needsEdit) {
                    ComboProductSelectorTipsView()
                }

                // The review body scrolls vertically and takes all space left between the header
                // and the bottom bar, with 40dp between group sections.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(start = 40.dp, top = 50.dp),
                    verticalArrangement = Arrangement.spacedBy(40.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Each group gets its own section followed by a divider, so the last group
                    // also ends with one.
                    combo.forEach { group ->
                        ComboProductCompleteSection(group, vm, isReviewing.takeIf { unfixedCombo })
                        Divider(color = ThemeColors.colorP)
                    }
                }
            }

            // The total is the shared quantity times the combo unit price, multiplied as Long:
            // quantity 3 with a unit price of 1250 gives 3750. Widening the Int quantity first
            // avoids Int overflow in the product.
            val unitPrice = vm.comboSelection.comboUnitPrice()
            val totalPrice = vm.comboQuantity.value.toLong() * unitPrice
            val quantity = vm.comboQuantity.value
            // Unfixed combos in review show the confirm label. The chooser and fixed combos show
            // the add-to-cart label, even though only the review step actually adds.
            val confirmTextRes =
                if (unfixedCombo && isReviewing.value) {
                    R.string.common_confirm
                } else {
                    R.string.kiosk_add_to_cart
                }

            // Arguments are positional: total, quantity, then three callbacks (quantity stepper,
            // back or close, confirm), then allComplete and the button label.
            OrderAddCartBottomBar(
                totalPrice,
                quantity,
                { operate: DishesOperate ->
                    when (operate) {
                        DishesOperate.Sub -> {
                            // Quantity stays within 1..99: Sub at 1 and Add at 99 do nothing, and
                            // any other operation is ignored.
                            if (vm.comboQuantity.value > 1) {
                                vm.comboQuantity.value = vm.comboQuantity.value - 1
                            }
                        }
                        DishesOperate.Add -> {
                            if (vm.comboQuantity.value < 99) {
                                vm.comboQuantity.value = vm.comboQuantity.value + 1
                            }
                        }
                        else -> {}
                    }
                },
                {
                    // In the review step of an unfixed combo this goes back to the chooser instead
                    // of closing. Otherwise it resets the shared quantity to 1 and closes the
                    // dialog.
                    if (unfixedCombo && isReviewing.value) {
                        isReviewing.value = false
                    } else {
                        vm.comboQuantity.value = 1
                        close()
                    }
                },
                {
                    // There are three outcomes. If the combo is complete and in review, it is
                    // added to the cart. If it is complete but still in the chooser, it moves to
                    // review. If it is incomplete, the tips flag is raised. The last two also move
                    // the chooser to the first incomplete group when the selection reports one.
                    if (allComplete) {
                        if (isReviewing.value) {
                            // Adds the combo as one operation carrying the chosen quantity and the
                            // cart items built from the selection. The current order context and
                            // extra are passed straight through, with null for the third argument.
                            vm.updateCart(
                                DishesOperate.Add,
                                dish,
                                null,
                                null,
                                null,
                                vm.comboQuantity.value,
                                vm.comboSelection.toSelectedProducts(dish),
                            )
                            // Clears the view model's dialog flag as well as calling close(), and
                            // resets quantity so the next combo starts at 1.
                            vm.showSelector.value = false
                            vm.comboQuantity.value = 1
                            close()
                        } else {
                            isReviewing.value = true
                            // ?.let keeps the current index when the selection reports no
                            // incomplete group.
                            vm.comboSelection.firstIncompleteGroupIndex(combo)?.let {
                                selectedIndex.value = it
                            }
                        }
                    } else {
                        showUnselectedTips.value = true
                        vm.comboSelection.firstIncompleteGroupIndex(combo)?.let {
                            selectedIndex.value = it
                        }
                    }
                },
                allComplete,
                confirmTextRes,
            )
        }
    }
}

/**
 * Shows a 60dp grey banner with the edit-before-adding hint, placed above the review list when
 * some non-pizza product has custom options.
 */
@Composable
private fun ComboProductSelectorTipsView() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .background(ThemeColors.colorR)
            .padding(horizontal = 20.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(R.string.combo_edit_before_add_to_cart),
            style = AppTypography.caption.copy(color = ThemeColors.colorE),
        )
    }
}

/**
 * Draws one group in the review list: a heading, then one row per chosen instance of each product.
 * Products come from getUniqueTileProducts. Each index in a product's quantity list is a separate
 * instance with its own description and nested pizza state. The isUnfixedComboExpand argument is
 * the caller's reviewing flag for an unfixed combo, which a row tap can clear; a fixed combo, which
 * has no chooser to return to, passes null.
 */
@Composable
private fun ComboProductCompleteSection(
    group: DishComboModel,
    vm: PlaceOrderViewModel,
    isUnfixedComboExpand: MutableState<Boolean>?,
) {
    val sizeIds = group.getUniqueTileProducts()
    val selectedCount = vm.comboSelection.selectedCount(group.id)
    // For a count-limited group with 2 of 3 picks made this yields " (2/3)", giving a heading such
    // as "name (2/3)". Unlimited groups get no suffix.
    val countText =
        if (group.isCountLimited()) {
            " ($selectedCount/${group.getSelectableCount()})"
        } else {
            ""
        }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(40.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "${group.name}$countText",
                style = AppTypography.headline.copy(color = ThemeColors.colorC),
            )
        }

        sizeIds.forEach { pid ->
            val quantities = vm.comboSelection.selectedQuantities(group.id, pid)
            // Products with no quantities list are skipped, so products that were never chosen do
            // not appear in the review.
            if (quantities != null) {
                quantities.forEachIndexed { index, qty ->
                    val portionLabel = vm.comboSelection.selectionDescription(pid, group.id, index)
                    // Pizza state is looked up per instance by group id, product and index, so two
                    // instances of the same pizza keep separate toppings.
                    val pizzaState = vm.pizzaStates[vm.comboSelection.buildSelectionKey(group.id, pid, index)]
                    // Toppings are gathered only for pizzas, grouped by the product's pricing
                    // rule. A missing pizza state gives an empty list, and non-pizza products
                    // always get an empty list.
                    val selectedTopping =
                        if (pid.isPizza()) {
                            (pizzaState?.selectedPizzaToppings ?: emptyList())
                                .getSelectedToppingsByPortion(pid.template_pricing_rule)
                        } else {
                            emptyList()
                        }

                    ComboFixedProductItem(
                        product = pid,
                        name = pid.displayPizzaName(group),
                        position = index,
                        quantity = qty,
                        extra = portionLabel,
                        toppings = selectedTopping,
                        onClick = {
                            if (isUnfixedComboExpand?.value == true) {
                                // While an unfixed combo's reviewing flag is true, a tap only
                                // clears it, which returns the dialog to the chooser. Otherwise
                                // the edit for this instance's index opens.
                                isUnfixedComboExpand.value = false
                            } else {
                                vm.comboSelection.editSelection(group, pid, index)
                            }
                        },
                    )
                }
            }
        }
    }
}

/**
 * Draws one product row: a 200dp-wide image tile, the name, an optional description and toppings,
 * and on the right the quantity and a custom tag. The defaults let it stand alone for a fixed
 * product, taking name and quantity from the model. Taps reach onClick only for pizzas or products
 * with custom options, and a null onClick makes the row inert.
 */
@Composable
fun ComboFixedProductItem(
    product: DishComboProductModel,
    name: String = product.name,
    position: Int = 0,
    quantity: Int = product.quantity,
    extra: String = "",
    toppings: List<Pair<PizzaPortion, String>> = emptyList(),
    onClick: (() -> Unit)? = null,
) {
    val itemHeight = 150.dp
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = itemHeight)
                .padding(end = 40.dp)
                .clickableNoIndication {
                    // only products with something to customise can be opened
                    if (product.customOptions().isNotEmpty() || product.isPizza()) {
                        onClick?.invoke()
                    }
                },
        verticalAlignment = Alignment.Top,
    ) {
        // The default logo is drawn first and the URL image on top of it, so the logo stays
        // visible wherever the URL painter draws nothing. img is preferred, and the first entry of
        // imgs is the fallback.
        Box(
            modifier =
                Modifier
                    .height(itemHeight)
                    .width(200.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFFF7F8F8)),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_dish_default_logo),
                contentDescription = null,
                modifier = Modifier.size(60.dp),
            )
            Image(
                painter = rememberUrlPainter(product.img ?: product.imgs?.firstOrNull()),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }

        Spacer(modifier = Modifier.width(32.dp))

        Column(
            modifier =
                Modifier
                    .weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The name is capped at two lines, with a 48dp minimum height so it lines up with the
            // quantity text on the right.
            Text(
                text = name,
                modifier = Modifier.heightIn(min = 48.dp),
                style = AppTypography.title.copy(color = ThemeColors.colorC),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            if (extra.isNotEmpty()) {
                Text(
                    text = extra,
                    style = AppTypography.body.copy(color = ThemeColors.colorD),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }

            // A portion_type of 0 and a missing pricing rule both mean no portions; any other
            // value turns hasPortion on.
            ToppingsByPortionView(
                toppings,
                showPortion = (product.template_pricing_rule?.portion_type ?: 0) != 0,
            )
        }

        Spacer(modifier = Modifier.width(16.dp))

        // This column has the same fixed height as the image tile, so SpaceBetween pins the
        // quantity to its top edge and the custom tag to its bottom edge.
        Column(
            modifier = Modifier.height(itemHeight),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.End,
        ) {
            Text(
                text = "x$quantity",
                modifier = Modifier.heightIn(min = 48.dp),
                style = AppTypography.title.copy(color = ThemeColors.colorC),
            )

            // Uses the same test as the row's tap handler, so the tag appears exactly on the rows
            // whose taps are forwarded to onClick.
            if (product.customOptions().isNotEmpty() || product.isPizza()) {
                Box(
                    modifier =
                        Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(ThemeColors.colorState)
                            .padding(horizontal = 16.dp)
                            .height(40.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = stringResource(R.string.combo_custom),
                        style = AppTypography.body.copy(color = Color.White),
                    )
                }
            }
        }
    }
}

/**
 * Lays out the chooser: the group sidebar on the left and the grid for the selected group filling
 * the rest of the row. The caller owns the selected index, and the sidebar writes it back through
 * onSelect.
 */
@Composable
private fun ComboProductChooserContent(
    modifier: Modifier = Modifier,
    combo: List<DishComboModel>,
    vm: PlaceOrderViewModel,
    selectedIndex: MutableState<Int>,
    isFixedCombo: Boolean = false,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        ComboGroupSidebar(
            combo = combo,
            selectedIndex = selectedIndex.value,
            vm = vm,
            onSelect = { index: Int ->
                selectedIndex.value = index
            },
        )

        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // getOrNull guards the index. With an empty combo, or an index past the end, no grid
            // is drawn and only the sidebar shows.
            val group = combo.getOrNull(selectedIndex.value)
            if (group != null) {
                ComboProductGrid(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    group = group,
                    vm = vm,
                    showUnfixedError = isFixedCombo,
                )
            }
        }
    }
}

/**
 * Lists every group in a 240dp grey column. The selected row turns white with primary-coloured
 * text, and count-limited groups show picks made over the maximum, such as " (1/2)".
 */
@Composable
private fun ComboGroupSidebar(
    combo: List<DishComboModel>,
    selectedIndex: Int,
    vm: PlaceOrderViewModel,
    onSelect: (Int) -> Unit,
) {
    LazyColumn(
        modifier =
            Modifier
                .width(240.dp)
                .fillMaxHeight()
                .background(ThemeColors.colorR),
    ) {
        // Rows are matched to the caller's index by position, so the sidebar order must stay the
        // same as the combo list order.
        itemsIndexed(combo) { index, group ->
            val isSelected = index == selectedIndex
            val selectedCount = vm.comboSelection.selectedCount(group.id)
            val countText =
                if (group.isCountLimited()) {
                    " ($selectedCount/${group.getSelectableCount()})"
                } else {
                    ""
                }
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .background(if (isSelected) Color.White else ThemeColors.colorR)
                        .clickableNoIndication { onSelect(index) }
                        .padding(horizontal = 20.dp, vertical = 24.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                Text(
                    text = "${group.name}$countText",
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTypography.body.copy(color = if (isSelected) ThemeColors.colorState else ThemeColors.colorE),
                )
            }
        }
    }
}

/**
 * Shows the selected group's heading, an optional missing-pick warning, and a three-column grid of
 * its products. Each card reads its count from the selection, and a tap opens the selection editor
 * for instance 0 of that product.
 */
@Composable
private fun ComboProductGrid(
    modifier: Modifier = Modifier,
    group: DishComboModel,
    vm: PlaceOrderViewModel,
    showUnfixedError: Boolean = false,
) {
    val selectedCount = vm.comboSelection.selectedCount(group.id)
    val countText =
        if (group.isCountLimited()) {
            " ($selectedCount/${group.getSelectableCount()})"
        } else {
            ""
        }

    // The same product list the review section iterates, so the grid and the review show the same
    // products in the same order.
    val productIds: List<DishComboProductModel> = group.getUniqueTileProducts()
    val hasAnySelection =
        productIds.any { pid ->
            vm.comboSelection.getSelectedExtrasText(pid, group.id, 0).isNotEmpty()
        }

    // cards grow when some product shows its chosen options
    val gridHeight =
        if (hasAnySelection) {
            // 40dp taller to fit the option line. Every card in the grid gets the same height, so
            // rows stay even even when only one card shows options.
            364.dp
        } else {
            324.dp
        }

    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 40.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "${group.name}$countText",
            modifier = Modifier.padding(top = 40.dp, bottom = 16.dp),
            style = AppTypography.headline.copy(color = ThemeColors.colorC),
        )

        // Drives only the warning below; the cards' selected state uses the count comparison
        // instead.
        val isEnough =
            vm.comboSelection.isGroupComplete(group)

        // The warning needs both the tips flag raised by a failed confirm and this group still
        // incomplete. It formats the remaining pick count into the string.
        if (showUnfixedError && !isEnough) {
            Spacer(modifier = Modifier.size(12.dp))
            Text(
                text = stringResource(R.string.combo_please_select_item, vm.comboSelection.countMissingSelections(group)),
                style = AppTypography.caption.copy(color = ThemeColors.colorI),
            )
        }

        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier =
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .background(Color.White),
            contentPadding =
                PaddingValues(
                    top = 16.dp,
                ),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // Count is the sum of all instance quantities for this product: [1, 2] gives 3, and a
            // missing list gives 0.
            items(productIds) { product ->
                val count = vm.comboSelection.getSelectionCounts(group.id, product)?.sum() ?: 0

                // selected is true for unlimited groups, and for limited groups while picks are
                // below the maximum. With a maximum of 2 and 2 picks made, it is false for every
                // card, which disables the stepper's add.
                ComboProductCard(
                    height = gridHeight,
                    product = product,
                    name = product.displayPizzaName(group),
                    extra = vm.comboSelection.getSelectedExtrasText(product, group.id, 0),
                    count = count,
                    selected = !group.isCountLimited() || selectedCount < group.getSelectableCount(),
                    vm = vm,
                    onProductClick = { vm.comboSelection.addItem(group, product, 0) },
                    onAdd = {},
                    onMinus = {},
                )
            }
        }
    }
}

/**
 * Draws one selectable product card with a corner badge, an image area, the name and option text,
 * and a bottom slot. The bottom slot holds a sold-out tag, a custom button, a quantity stepper or
 * padding, chosen in that priority. The card's highlight comes from count, or for multi-variant
 * cards from hasSizeOptions. Sold-out cards ignore taps and are washed out by an overlay.
 */
@Composable
fun ComboProductCard(
    height: Dp,
    product: DishComboProductModel,
    name: String = product.name,
    extra: String = "",
    count: Int,
    badge: Int? = null,
    selected: Boolean = false,
    multiVariant: Boolean = false,
    hasSizeOptions: Boolean = true,
    showUnfixedErrors: Boolean = false,
    customizable: Boolean = false,
    vm: PlaceOrderViewModel? = null,
    onProductClick: () -> Unit,
    onAdd: () -> Unit,
    onMinus: () -> Unit,
) {
    // Multi-variant cards count as selected when hasSizeOptions is true even at count 0.
    // Single-variant cards need count > 0: count 0 is unselected, count 2 is selected.
    val isSelected = if (multiVariant) hasSizeOptions || count > 0 else count > 0
    val hasCustomOptions = product.isPizza || product.availableAddOns().isNotEmpty()
    // Sold-out is an exact string match on the stock status, so any other status value leaves the
    // card active.
    val isSoldOut =
        product.stock_status == "out_of_stock_today"

    // the given count wins over the preset badge
    val badgeCount =
        if (count > 0) {
            count
        } else {
            // A null badge becomes 0, so with count 0 and no preset badge the count passed to
            // BadgeBox is 0.
            badge ?: 0
        }

    // The badge colour follows isSelected: active when picked, grey otherwise.
    CommonNumberBadgeView(
        Modifier
            .fillMaxWidth()
            .height(height)
            .background(Color.White)
            .clickableNoIndication {
                // Sold-out cards swallow taps without calling onProductClick.
                if (!isSoldOut) {
                    onProductClick()
                }
            },
        badgeCount,
        48.dp,
        16.dp,
        (-16).dp,
        16.dp,
        (-16).dp,
        if (isSelected) ThemeColors.colorState else ThemeColors.colorShadeA,
    ) {
        // The 2dp border uses the same AppShapes.card as the clip, so the primary outline marks
        // selection along the rounded edge.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .clip(AppShapes.card)
                .border(2.dp, if (isSelected) ThemeColors.colorState else ThemeColors.colorP, AppShapes.card),
        ) {
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(180.dp)
                        .background(ThemeColors.colorP),
                contentAlignment = Alignment.Center,
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_dish_default_logo),
                    contentDescription = null,
                    modifier = Modifier.size(60.dp),
                )
                Image(
                    painter = rememberUrlPainter(product.img ?: product.imgs?.firstOrNull()),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }

            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = name.trim(),
                        modifier = Modifier
                            .padding(horizontal = 20.dp)
                            .fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style =
                            AppTypography.body.copy(
                                color =
                                    when {
                                        // Sold-out grey wins over the selected colour, so a
                                        // sold-out card never shows primary text.
                                        isSoldOut -> ThemeColors.colorShadeA
                                        isSelected -> ThemeColors.colorState
                                        else -> ThemeColors.colorE
                                    },
                            ),
                    )
                    // Option text is hidden on sold-out cards and limited to one line.
                    if (!isSoldOut && extra.isNotEmpty()) {
                        Spacer(modifier = Modifier.size(16.dp))
                        Text(
                            text = extra,
                            textAlign = TextAlign.Center,
                            maxLines = 1,
                            style =
                                if (isSelected) {
                                    AppTypography.caption.copy(color = ThemeColors.colorState)
                                } else {
                                    AppTypography.caption.copy(color = ThemeColors.colorC)
                                },
                        )
                    }
                    // The branches are exclusive, so a sold-out card never shows the custom button
                    // or the stepper even if it has options or a count.
                    if (isSoldOut) {
                        Spacer(modifier = Modifier.size(16.dp))
                        Box(
                            modifier =
                                Modifier
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(ThemeColors.colorShadeA)
                                    .padding(horizontal = 16.dp)
                                    .height(40.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = stringResource(R.string.sold_out),
                                style = AppTypography.body.copy(color = Color.White),
                            )
                        }
                    } else if (hasCustomOptions) {
                        Spacer(modifier = Modifier.size(16.dp))
                        Box(
                            modifier =
                                Modifier
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(ThemeColors.colorState)
                                    .padding(horizontal = 16.dp)
                                    .height(40.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The custom icon appears only after the product has been picked;
                                // the label shows either way.
                                if (isSelected) {
                                    Image(
                                        painter = painterResource(R.drawable.ic_combo_custom),
                                        contentDescription = null,
                                        modifier = Modifier.size(20.dp),
                                    )
                                }
                                Text(
                                    text = stringResource(R.string.combo_custom),
                                    style = AppTypography.body.copy(color = Color.White),
                                )
                            }
                        }
                    } else if (!multiVariant && isSelected) {
                        // The stepper appears only for picked, single-variant products without
                        // custom options. Add is enabled only while the group has room and the
                        // card is not marked customizable.
                        Spacer(modifier = Modifier.size(8.dp))
                        DishesAdder(
                            count,
                            48,
                            canIncrease = selected && !customizable,
                            onOperate = { operate: DishesOperate ->
                                when (operate) {
                                    DishesOperate.Add -> onAdd()
                                    DishesOperate.Sub -> onMinus()
                                    else -> {}
                                }
                            },
                        )
                    } else {
                        // Keeps a small gap under the name on cards with no bottom control.
                        Spacer(modifier = Modifier.size(8.dp))
                    }
                }
            }
        }

        // Declared after the card column, with the full card height and the same clip shape, so
        // the 30% white layer covers the card exactly.
        if (isSoldOut) {
            // dims the whole card
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(height)
                        .clip(AppShapes.card)
                        .background(Color.White.copy(alpha = 0.3f)),
            )
        }
    }
}
