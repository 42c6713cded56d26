/*
 * Draws the topping picker for a pizza builder. ToppingSection takes one extra group and its
 * available values, and for each value it works out the selection, the price and the quantity
 * label from the shared selectedPizzaToppings list. It then lays out one ToppingCard per value in
 * a wrapping grid. ToppingCard keeps no state except whether its quantity dropdown is open; every
 * tap goes up through callbacks that ToppingSection tags with the tapped ExtraValue, so a change
 * shows only after the caller updates selectedPizzaToppings. The mode argument picks the portion
 * control: 0 draws no portion buttons, 1 draws halves and 2 draws quarters.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import com.fensaren.data.dish.model.ExtraModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.data.dish.model.PizzaSizeGroupItem
import com.fensaren.data.dish.model.TemplatePricingRule
import com.fensaren.data.dish.model.ToppingQuantityOptionModel
import com.fensaren.data.order.model.PizzaPortion
import com.fensaren.phone_common.order.model.SelectedTopping
import com.fensaren.phone_order.R
import com.fensaren.project_common.utils.PriceFormatter
import dish.extensions.availableValues
import dish.extensions.sizePrice
import phone_order.combo.PizzaBuilderHelper
import app.pricing.PizzaPriceCalculator
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import com.google.accompanist.flowlayout.FlowRow
import ext.isTrue
import ui.clickeffect.clickableNoIndication
import app.icons.IconScope
import app.icons.PriceSelected

/**
 * Draws one selectable topping tile and reports taps through its three callbacks. The card's
 * height, its second row and its badge all come from isSelected, the stock state, mode and
 * quantityOptions, so the caller controls the card entirely through these arguments.
 */
@Composable
fun ToppingCard(
    pizzaBuilder: PizzaBuilderHelper,
    name: String,
    isSelected: Boolean,
    priceExtra: Long,
    showPrice: Boolean,
    selectedPortions: List<PizzaPortion>,
    mode: Int,
    stockStatus: String?,
    selectToppingQuantity: String?,
    quantityOptions: List<ToppingQuantityOptionModel>?,
    onSelect: (List<PizzaPortion>) -> Unit,
    onTogglePortion: (PizzaPortion) -> Unit,
    updateToppingQuantity: (ToppingQuantityOptionModel) -> Unit,
) {
    // Only the exact string "in_stock" counts as available; a null or any other status makes the
    // card sold out, greyed and unclickable.
    val inStock = stockStatus == "in_stock"
    // The card is 60dp tall when collapsed and 116dp when it has a second row. In mode 0 there are
    // no portion buttons, so the card grows only if a quantity dropdown will be drawn. For
    // example, a selected card in mode 0 with an empty quantityOptions stays at 60, while the same
    // card in mode 1 becomes 116.
    val maxHeight = when {
        !isSelected || !inStock -> 60
        mode == 0 -> if (quantityOptions.isNullOrEmpty()) 60 else 116
        else -> 116
    }

    Box(
        modifier = Modifier
            .height(maxHeight.dp)
            .fillMaxWidth()
            .clip(AppShapes.large)
            .border(
                width = 2.dp,
                color = if (isSelected) ThemeColors.colorState else ThemeColors.colorP,
                shape = AppShapes.large
            )
            .clickableNoIndication {
                // A sold-out topping ignores taps, so it can't be selected even though it is
                // drawn.
                if (!inStock) return@clickableNoIndication
                // Tapping a selected card sends an empty portion list, which clears it. Otherwise
                // the starting portions for the current mode come from
                // pizzaBuilder.portionsForIndex.
                if (isSelected) onSelect(emptyList()) else onSelect(pizzaBuilder.portionsForIndex(mode))
            },
        contentAlignment = Alignment.TopEnd
    ) {
        // Unselected cards use 18dp of vertical padding and selected cards use 20dp, which keeps
        // the single name row centred in the 60dp box.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp)
                .padding(vertical = if (!isSelected) 18.dp else 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // For the colour, selection wins first, then stock: a selected card uses the state
                // colour, an in-stock card uses the normal text colour and a sold-out card uses
                // the shaded colour. The weight lets a long name shrink and ellipsize before it
                // pushes the price off the row.
                Text(
                    modifier = Modifier.weight(1f),
                    text = name,
                    style = AppTypography.body.copy(
                        color = if (isSelected) ThemeColors.colorState else if (inStock) ThemeColors.colorE else ThemeColors.colorShadeA
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                // priceExtra is an amount already computed by the caller and is shown as an
                // addition, such as "+ " followed by the formatted amount. It is hidden for
                // sold-out cards.
                if (showPrice && inStock) {
                    Text(
                        text = "+ " + PriceFormatter.formatWithSymbol(priceExtra),
                        style = AppTypography.body.copy(color = if (isSelected) ThemeColors.colorState else ThemeColors.colorE),
                        textAlign = TextAlign.End
                    )
                }
                // This branch and the price branch depend on opposite values of inStock, so at
                // most one trailing label appears beside the name.
                if (!inStock) {
                    Text(
                        text = stringResource(com.fensaren.phone_order.R.string.sold_out),
                        style = AppTypography.body.copy(color = ThemeColors.colorShadeA),
                        textAlign = TextAlign.End,
                        maxLines = 1
                    )
                }
            }

            // This condition matches the height rule, so whenever the second row is drawn the box
            // is already 116dp and the row is not clipped.
            if (isSelected && inStock && (mode != 0 || !quantityOptions.isNullOrEmpty())) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Mode 0 adds no portion buttons, so in that mode the row holds only the
                    // quantity dropdown.
                    when (mode) {
                        0 -> {}
                        // Each half button replaces the whole selection through onSelect instead
                        // of toggling one side.
                        1 -> {
                            // Half portions: left only, both halves, right only
                            Row(
                                modifier = Modifier
                                    .clip(AppShapes.small)
                                    .background(ThemeColors.colorShadeD),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The highlight follows from which sides are present: only LEFT
                                // lights this button, both sides light the middle one and only
                                // RIGHT lights the last. A list with neither side lights none of
                                // them.
                                PizzaPortionButton(
                                    selected = selectedPortions.contains(PizzaPortion.LEFT) &&
                                        !selectedPortions.contains(PizzaPortion.RIGHT),
                                    selectPortions = listOf(PizzaPortion.LEFT),
                                    onSelect = { onSelect(listOf(PizzaPortion.LEFT)) }
                                )
                                PizzaPortionButton(
                                    selected = selectedPortions.contains(PizzaPortion.LEFT) &&
                                        selectedPortions.contains(PizzaPortion.RIGHT),
                                    selectPortions = listOf(PizzaPortion.LEFT, PizzaPortion.RIGHT),
                                    onSelect = { onSelect(listOf(PizzaPortion.LEFT, PizzaPortion.RIGHT)) }
                                )
                                PizzaPortionButton(
                                    selected = !selectedPortions.contains(PizzaPortion.LEFT) &&
                                        selectedPortions.contains(PizzaPortion.RIGHT),
                                    selectPortions = listOf(PizzaPortion.RIGHT),
                                    onSelect = { onSelect(listOf(PizzaPortion.RIGHT)) }
                                )
                            }
                            // This separator uses the same test as the dropdown below, so it
                            // appears only when there is something on its right.
                            if (quantityOptions?.isNotEmpty().isTrue()) {
                                Box(
                                    modifier = Modifier
                                        .width(1.dp)
                                        .height(16.dp)
                                        .background(ThemeColors.colorP)
                                )
                            }
                        }
                        // Each quarter is reported alone through onTogglePortion, so the caller
                        // decides how the set of quarters changes. The half buttons, by contrast,
                        // send a complete list.
                        2 -> {
                            // Quarter portions, each toggled on its own
                            Row(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(33.dp))
                                    .background(ThemeColors.colorShadeD),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Each quarter button is highlighted just by whether its own
                                // portion is in selectedPortions, so any combination of the four
                                // can show as selected.
                                PizzaPortionButton(
                                    selected = selectedPortions.contains(PizzaPortion.TOP_LEFT),
                                    selectPortions = listOf(PizzaPortion.TOP_LEFT),
                                    onSelect = { onTogglePortion(PizzaPortion.TOP_LEFT) }
                                )
                                PizzaPortionButton(
                                    selected = selectedPortions.contains(PizzaPortion.TOP_RIGHT),
                                    selectPortions = listOf(PizzaPortion.TOP_RIGHT),
                                    onSelect = { onTogglePortion(PizzaPortion.TOP_RIGHT) }
                                )
                                PizzaPortionButton(
                                    selected = selectedPortions.contains(PizzaPortion.BOTTOM_LEFT),
                                    selectPortions = listOf(PizzaPortion.BOTTOM_LEFT),
                                    onSelect = { onTogglePortion(PizzaPortion.BOTTOM_LEFT) }
                                )
                                PizzaPortionButton(
                                    selected = selectedPortions.contains(PizzaPortion.BOTTOM_RIGHT),
                                    selectPortions = listOf(PizzaPortion.BOTTOM_RIGHT),
                                    onSelect = { onTogglePortion(PizzaPortion.BOTTOM_RIGHT) }
                                )
                            }
                            if (quantityOptions?.isNotEmpty().isTrue()) {
                                Box(
                                    modifier = Modifier
                                        .width(2.dp)
                                        .height(16.dp)
                                        .background(ThemeColors.colorP)
                                )
                            }
                        }
                        else -> {}
                    }

                    // The dropdown has a fixed width of 140dp and is drawn only when the pricing
                    // rule offers quantity levels.
                    if (quantityOptions?.isNotEmpty().isTrue()) {
                        Box(
                            modifier = Modifier.width(140.dp)
                        ) {
                            // The open flag is remembered at this position in the card's
                            // composition and is reset when the card leaves composition, for
                            // example when it is deselected and the second row disappears.
                            val showQuantityOptionDropDown = remember { mutableStateOf(false) }
                            // The arrow turns 180 degrees while the list is open and animates back
                            // when it closes.
                            val rotation by animateFloatAsState(
                                if (showQuantityOptionDropDown.value) 180f else 0f
                            )
                            // Tapping the header opens or closes the list. The header is 40dp
                            // tall, and the popup offset below depends on that height.
                            Row(
                                modifier = Modifier
                                    .clip(AppShapes.small)
                                    .fillMaxWidth()
                                    .height(40.dp)
                                    .background(ThemeColors.colorShadeD)
                                    .clickableNoIndication { showQuantityOptionDropDown.value = !showQuantityOptionDropDown.value }
                                    .padding(horizontal = 12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                // The header shows the name of the level currently chosen, or
                                // nothing when the caller found no matching level.
                                Text(
                                    modifier = Modifier.weight(1f),
                                    text = selectToppingQuantity ?: "",
                                    style = AppTypography.body.copy(color = ThemeColors.colorE),
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                                Image(
                                    painter = painterResource(com.fensaren.phone_order.R.drawable.ic_pizza_arrow_down),
                                    contentDescription = null,
                                    modifier = Modifier.rotate(rotation)
                                )
                            }

                            // The popup floats above other content, so it isn't clipped by the
                            // card's 116dp height.
                            if (showQuantityOptionDropDown.value) {
                                // Popup takes its offset in pixels, so the 44dp (the 40dp header
                                // plus a 4dp gap) is converted with the current density. For
                                // example, at density 2.0 the offset is 88px below the header's
                                // top.
                                val density = LocalDensity.current
                                Popup(
                                    alignment = Alignment.TopStart,
                                    offset = IntOffset(0, with(density) { 44.dp.toPx() }.toInt()),
                                    onDismissRequest = { showQuantityOptionDropDown.value = false }
                                ) {
                                    // The shadow is drawn unclipped around the list with only an
                                    // ambient colour, and the list itself is clipped to the
                                    // rounded shape inside it.
                                    Box(
                                        modifier = Modifier.shadow(
                                            elevation = 20.dp,
                                            shape = AppShapes.large,
                                            clip = false,
                                            ambientColor = ThemeColors.colorU,
                                            spotColor = Color.Transparent
                                        )
                                    ) {
                                        // The list is at most 160dp tall, which fits about four
                                        // 40dp rows before the rest must be scrolled.
                                        LazyColumn(
                                            modifier = Modifier
                                                .width(140.dp)
                                                .heightIn(max = 160.dp)
                                                .clip(AppShapes.large)
                                        ) {
                                            // The non-null assertion relies on the isNotEmpty
                                            // check that encloses this block and reads the same
                                            // parameter.
                                            itemsIndexed(quantityOptions!!) { index, q ->
                                                if (index != 0) {
                                                    // A divider goes before every row except the first,
                                                    // so a divider never sits at the edge of the list.
                                                    Divider(color = ThemeColors.colorP, thickness = 1.dp)
                                                }
                                                Row(
                                                    modifier = Modifier
                                                        .fillMaxWidth()
                                                        .height(40.dp)
                                                        .background(ThemeColors.colorShadeD)
                                                        .clickableNoIndication {
                                                            // The choice is reported before the list closes. The
                                                            // card doesn't store the choice; it shows it only
                                                            // after the caller passes a new
                                                            // selectToppingQuantity.
                                                            updateToppingQuantity(q)
                                                            showQuantityOptionDropDown.value = false
                                                        }
                                                        .padding(horizontal = 12.dp),
                                                    verticalAlignment = Alignment.CenterVertically
                                                ) {
                                                    // The highlight compares names, matching the label
                                                    // that ToppingSection resolved from the selected
                                                    // levelId.
                                                    Text(
                                                        text = q.name ?: "",
                                                        style = AppTypography.body.copy(
                                                            color = if (selectToppingQuantity == q.name) ThemeColors.colorState else ThemeColors.colorE
                                                        ),
                                                        overflow = TextOverflow.Ellipsis,
                                                        maxLines = 1
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // This is drawn after the Column inside a Box aligned TopEnd, so the selected badge sits
        // over the card's top-right corner.
        if (isSelected) {
            Image(
                painter = rememberVectorPainter(IconScope.PriceSelected),
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                contentScale = ContentScale.Crop
            )
        }
    }
}

/**
 * Lays out one topping group: a header, an optional hint about how many more values to pick, and a
 * wrapping grid of ToppingCards. It derives each card's state from selectedPizzaToppings and the
 * pricing rule, and it wraps the card callbacks so they carry the tapped ExtraValue.
 */
@Composable
fun ToppingSection(
    pizzaBuilder: PizzaBuilderHelper,
    pizzaPriceCalculator: PizzaPriceCalculator,
    sizeGroupItem: PizzaSizeGroupItem?,
    topping: ExtraModel,
    pricingRule: TemplatePricingRule?,
    selectedPizzaToppings: SnapshotStateList<SelectedTopping>,
    mode: Int = 0,
    showTips: Boolean = false,
    onSelect: (ExtraValue, List<PizzaPortion>) -> Unit,
    onTogglePortion: (ExtraValue, PizzaPortion) -> Unit,
    updateToppingQuantity: (ExtraValue, ToppingQuantityOptionModel) -> Unit,
    onClose: () -> Unit = {},
) {
    // Only the values returned by availableValues become cards. The quantity options come from the
    // pricing rule and are null when there is no rule.
    val toppings = topping.availableValues()
    val quantityOptions = pricingRule?.topping_quantity_options

    // An empty group returns before anything is drawn, so even its header is left out.
    if (toppings.isEmpty()) return

    Column(modifier = Modifier.fillMaxWidth()) {
        ExtraSectionNameView(extra = topping)
        // The hint counts every selected entry whose toppingId matches this group. For example,
        // with min_choose 3 and one selection, remaining is 2 and the hint asks for 2 more. At 3
        // or more selections remaining is clamped to 0 and the hint is hidden.
        if (showTips) {
            val minChoose = topping.choose_limit.min_choose
            val selectedForThisTopping = selectedPizzaToppings.count { it.toppingId == topping.id }
            val remaining = maxOf(minChoose - selectedForThisTopping, 0)
            if (minChoose > 0 && remaining > 0) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(R.string.pizza_more_option_tips, remaining),
                    style = AppTypography.caption.copy(color = ThemeColors.colorD)
                )
            }
        }

        Spacer(modifier = Modifier.size(20.dp))
        // The cards wrap onto new lines with 20dp gaps in both directions.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            mainAxisSpacing = 20.dp,
            crossAxisSpacing = 20.dp
        ) {
            toppings.forEach { value ->
                val selected = selectedPizzaToppings.firstOrNull { it.toppingId == topping.id && it.extraValue?.id == value.id }
                val isSelected = selected != null
                // The base price depends on the pizza size, and the size id is null when no size
                // group item is given.
                val basePrice = value.sizePrice(sizeGroupItem?.size_id)
                val portions = selected?.portions ?: emptyList()
                val levelId = selected?.levelId
                // The shown extra price comes from the calculator using the selected portions and
                // quantity level under the pricing rule; an unselected value passes an empty
                // portion list and a null level.
                val priceExtra = pizzaPriceCalculator.sumPortionPrices(basePrice, portions, levelId, pricingRule)
                // The dropdown label is the name of the quantity option whose id equals the
                // selected levelId, or null when no option matches.
                val qName = quantityOptions?.firstOrNull { it.id == selected?.levelId }?.name
                // Prices are hidden only when the rule's portion_pricing_mode is 2; without a rule
                // they are shown. Selecting a value or toggling a portion also calls onClose, but
                // a change of quantity does not.
                ToppingCard(
                    pizzaBuilder = pizzaBuilder,
                    name = value.name,
                    isSelected = isSelected,
                    priceExtra = priceExtra,
                    showPrice = pricingRule?.portion_pricing_mode != 2,
                    selectedPortions = portions,
                    mode = mode,
                    stockStatus = value.stock_status,
                    selectToppingQuantity = qName,
                    quantityOptions = quantityOptions,
                    onSelect = { portions ->
                        onSelect(value, portions)
                        onClose()
                    },
                    onTogglePortion = { portion ->
                        onTogglePortion(value, portion)
                        onClose()
                    },
                    updateToppingQuantity = { q -> updateToppingQuantity(value, q) }
                )
            }
        }
    }
}
