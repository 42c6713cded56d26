/*
 * Shows a full-screen dialog for configuring one dish before it goes into the cart. It offers a
 * spec grid for multi-spec dishes, option and needing extra sections, and a bottom bar with
 * quantity, price and add/cancel actions. Selection state lives in PlaceOrderViewModel, which the
 * dialog reads and updates through selectSku, comboSelection.toggleExtra and updateCart. The unit
 * price is kept locally in totalPrice and recomputed by setTotalPrice when an effect key changes
 * or an extra's count changes. Adding is allowed only when every extra group meets its minimum;
 * otherwise the required tips are switched on.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.data.dish.model.SkuModel
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.view_model.DishesOperate
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import dish.extensions.calculatePriceWithCombo
import ui.clickeffect.clickableNoIndication
import app.icons.IconScope
import com.google.accompanist.flowlayout.FlowRow
import app.icons.PriceSelected

@Composable
fun OrderAddCartDialog(
    dish: DishesModel,
    close: () -> Unit,
) {
    val viewModel = viewModel<PlaceOrderViewModel>()
    // Read once per composition; the lambdas below capture this value, so they see the sku that
    // was selected when this composition ran.
    val selectedSku = viewModel.selectedSkuId.value
    val optionExtras = viewModel.selectedOptions
    val needingExtras = viewModel.selectedNeeds
    // Kept across recompositions; it stays 0 until the effect below runs setTotalPrice for the
    // first time.
    val totalPrice = remember {
        mutableStateOf(0L)
    }

    // The price is recomputed when the spec id, the selection map values or the processing flag
    // differ from the previous composition; count changes inside an extra are also sent through
    // onCountChange, which calls setTotalPrice directly.
    LaunchedEffect(
        selectedSku?.spec?.id, optionExtras.values.toList(), needingExtras.values.toList(),
        viewModel.isProcessing.value
    ) {
        setTotalPrice(totalPrice, dish, selectedSku, optionExtras, needingExtras)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ThemeColors.colorS)
            .clickableNoIndication(onClick = {}),
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .background(Color.White)
                .clickableNoIndication(onClick = {})
            ,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            OrderAddCartTitleView(
                dish = dish
            )

            Box(
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(ThemeColors.colorP)
            )

            // weight(1f) gives this scrolling section all the height the title and bottom bar
            // leave, so those two stay fixed while the extras scroll.
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(40.dp),
                verticalArrangement = Arrangement.spacedBy(40.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The spec grid is drawn only for spec_type "multi"; for other dishes selectedSku
                // is whatever the view model already holds.
                if (dish.spec_type == "multi") {
                    DishSkuSpec(dish, selectedSku, viewModel)
                }

                dish.extra_option_list?.forEach { extra ->
                    val count = viewModel.skuIndexOf(viewModel.selectedSkuId.value)
                    // Option extras hide prices, and toggling writes into the shared optionExtras
                    // map.
                    ExtraSection(
                        quantity = count,
                        extra = extra,
                        selectedExtras = optionExtras,
                        showPrice = false,
                        showTips = viewModel.showRequiredTips.value,
                        onSelect = { extraValue ->
                            viewModel.comboSelection.toggleExtra(
                                extra, extraValue,
                                optionExtras,
                            )
                        },
                        onCountChange = {
                            setTotalPrice(totalPrice, dish, selectedSku, optionExtras, needingExtras)
                        },
                    )
                }

                // Needing extras show prices, and toggles go into needingExtras, which feeds both
                // the price and the copy made when adding to the cart.
                dish.extra_needing_list?.forEach { extra ->
                    ExtraSection(
                        quantity = viewModel.skuIndexOf(viewModel.selectedSkuId.value),
                        extra = extra,
                        selectedExtras = needingExtras,
                        showPrice = true,
                        showTips = viewModel.showRequiredTips.value,
                        onSelect = { extraValue ->
                            viewModel.comboSelection.toggleExtra(
                                extra, extraValue,
                                needingExtras,
                            )
                        },
                        onCountChange = {
                            setTotalPrice(totalPrice, dish, selectedSku, optionExtras, needingExtras)
                        },
                    )
                }

            }

            // A group passes when the sum of its items' counts reaches min_choose, and a group
            // with no entry counts as 0. Example: with min_choose 2, counts 1 and 1 give 2 and
            // pass, while a single count of 1 fails. A null list becomes empty, and all() on an
            // empty list is true.
            val canSubmit = dish.extra_option_list.orEmpty().all { extra ->
                val size = optionExtras[extra.id]?.sumOf { it.count.value } ?: 0
                size >= extra.choose_limit.min_choose
            } && dish.extra_needing_list.orEmpty().all { extra ->
                val size = needingExtras[extra.id]?.sumOf { it.count.value } ?: 0
                size >= extra.choose_limit.min_choose
            }

            // The shown price is the unit price times the quantity, e.g. 1250 × 3 = 3750, in the
            // same units that calculatePriceWithCombo returns.
            OrderAddCartBottomBar(
                price = totalPrice.value * viewModel.defaultQuantity.value,
                count = viewModel.defaultQuantity.value,
                onOperate = {
                    when(it) {
                        DishesOperate.Sub -> {
                            // The quantity is kept between 1 and 99: Sub does nothing at 1 and Add
                            // does nothing at 99.
                            if(viewModel.defaultQuantity.value > 1) {
                                viewModel.defaultQuantity.value = viewModel.defaultQuantity.value - 1
                            }
                        }
                        DishesOperate.Add -> {
                            if(viewModel.defaultQuantity.value < 99){
                                viewModel.defaultQuantity.value = viewModel.defaultQuantity.value + 1
                            }
                        }
                        else -> {}
                    }
                },
                onCancel = {
                    viewModel.defaultQuantity.value = 1
                    close.invoke()
                },
                onAddToCart = {
                    if (canSubmit) {
                        // Deep copy of the needing selections
                        val tempNeedings = mutableStateMapOf<String, SnapshotStateList<ExtraValue>>().also { temp ->
                            needingExtras.forEach { (key, value) ->
                                temp[key] = SnapshotStateList<ExtraValue>().also { list ->
                                    value.forEach { list.add(it.copy()) }
                                }
                            }
                        }
                        // Needing selections are passed as the fresh copy built above, while
                        // option selections are passed as the live view-model map.
                        viewModel.updateCart(
                            operateType = DishesOperate.Add,
                            dish = dish,
                            selectedSku = selectedSku,
                            selectedOptions = optionExtras,
                            selectedNeeds = tempNeedings,
                            quantity = viewModel.defaultQuantity.value,
                        )

                        // Clears the processing flag and resets the quantity to 1 before closing,
                        // so the next dialog starts from one item; the cancel path resets the
                        // quantity the same way.
                        viewModel.isProcessing.value = false
                        viewModel.defaultQuantity.value = 1
                        close.invoke()
                    } else {
                        // Each ExtraSection receives this flag through showTips, so its required
                        // hint appears after a failed add.
                        viewModel.showRequiredTips.value = true
                    }
                },
                enabled = canSubmit,
            )
        }

    }
}

/**
 * Flattens the option groups into one list and passes the needing groups as a map, then writes the
 * result into totalPrice. Writing that state recomposes the bottom bar with the new price.
 */
private fun setTotalPrice(
    totalPrice: MutableState<Long>,
    dish: DishesModel, selectedSku: SkuModel?,
    optionExtras: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>,
    needingExtras: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>,
) {
    totalPrice.value = dish.calculatePriceWithCombo(
        sku = selectedSku,
        extras = optionExtras.values.flatten(),
        extrasNeeding = needingExtras,
    )
}

/**
 * Draws the specification heading and a wrapping row of tiles, one per entry in sku_list. A tap
 * only calls viewModel.selectSku; the highlight changes when the parent recomposes and passes in
 * the new selectedSku.
 */
@Composable
private fun DishSkuSpec(
    dish: DishesModel, selectedSku: SkuModel?,
    viewModel: PlaceOrderViewModel,
) {
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            stringResource(R.string.place_order_specification),
            modifier = Modifier.height(40.dp),
            textAlign = TextAlign.Start,
            style = AppTypography.title.copy(color = ThemeColors.colorC)
        )
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            mainAxisSpacing = 20.dp,
            crossAxisSpacing = 20.dp,
        ) {
            // Tiles are matched to the selection by spec.id, so two skus sharing a spec id would
            // both show as selected.
            val selectedSkuID = selectedSku?.spec?.id
            dish.sku_list?.forEach {
                Box(
                    modifier = Modifier
                        .height(100.dp)
                        .widthIn(min = 240.dp)
                        .clip(AppShapes.medium)
                        .border(
                            width = 1.dp,
                            color = if (selectedSkuID == it.spec.id) ThemeColors.colorState else ThemeColors.colorP,
                            shape = AppShapes.medium
                        )
                        .clickableNoIndication {
                            viewModel.selectSku(it)
                        },
                    contentAlignment = Alignment.TopEnd,
                ) {
                    Text(
                        text = it.spec.name,
                        modifier = Modifier.align(Alignment.Center).padding(horizontal = 20.dp),
                        textAlign = TextAlign.Center,
                        style = AppTypography.body.copy(
                            color = if (selectedSkuID == it.spec.id) {
                                // The colour is chosen in order: the selected tile uses
                                // colorState, an unselected tile with stock_status "in_stock" uses
                                // colorD, and any other tile uses colorG. A tile can be tapped
                                // whatever its stock_status; only the text colour changes.
                                ThemeColors.colorState
                            } else if (it.stock_status == "in_stock") {
                                ThemeColors.colorD
                            } else {
                                ThemeColors.colorG
                            }
                        )
                    )
                    // The selected tile also gets a 40dp mark icon, which the Box's TopEnd
                    // alignment places in the top-right corner.
                    if (selectedSkuID == it.spec.id) {
                        Image(
                            rememberVectorPainter(image = IconScope.PriceSelected),
                            contentDescription = null,
                            modifier = Modifier.size(40.dp, 40.dp),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
            }
        }
    }
}
