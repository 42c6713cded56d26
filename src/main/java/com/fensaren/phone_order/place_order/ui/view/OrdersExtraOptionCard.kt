/*
 * Renders one extra (add-on group) of a dish as a titled, wrapping grid of option cards whose
 * selection and counts live in a shared state map. ExtraSection reads selectedExtras for the entry
 * keyed by the extra's id and derives each option's selected flag, count, price and whether more
 * can be added, then hands these to OrdersExtraOptionCard. The card only reports taps and
 * plus/minus presses through lambdas. ExtraSection turns those into onSelect calls or direct edits
 * of an entry's count state, then fires onExtraChanged and onCountChange. ExtraSectionNameView
 * draws the group title, with an optional star for required groups.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fensaren.data.dish.model.ExtraModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.view_model.DishesOperate
import com.fensaren.project_common.utils.PriceFormatter
import app.common.StringResources
import ui.dialog.ConfirmDialogController
import dish.extensions.availableValues
import dish.extensions.extraValuePrice
import dish.extensions.isRequired
import kotlin.math.max
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import app.icons.IconScope
import com.google.accompanist.flowlayout.FlowRow
import ext.isTrue
import ui.clickeffect.clickableNoIndication
import ui.clickeffect.rememberUrlPainter
import app.icons.PriceSelected

/**
 * Changes counts of entries already in selectedExtras but leaves adding or removing entries to
 * onSelect, so the caller owns list membership; because counts are snapshot state, edits here
 * recompose every reader.
 */
@Composable
fun ExtraSection(quantity: Int, extra: ExtraModel, selectedExtras: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>, showPrice: Boolean, showTips: Boolean = false, onSelect: (ExtraValue) -> Unit, onCountChange: () -> Unit, onExtraChanged: () -> Unit = {}) {
    Column(Modifier.fillMaxWidth()) {
        ExtraSectionNameView(extra, showStar = false)
        if (showTips){
            // The remaining-picks hint sums counts, not entries: with min_choose 3 and two
            // selected values of count 1, remained is 1 and the tip shows; with counts summing to
            // 4, max clamps -1 to 0 and the tip is hidden.
            val minChoose = extra.choose_limit.min_choose
            val selectedCount = selectedExtras[extra.id]?.sumOf { it.count.value } ?: 0
            val remained = max(minChoose - selectedCount, 0)
            if (minChoose > 0 && remained > 0) {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = stringResource(R.string.pizza_more_option_tips, remained),
                    modifier = Modifier.fillMaxWidth(),
                    style = AppTypography.caption.copy(
                        color = ThemeColors.colorJ
                    )
                )
            }
        }
        // The title passes showStar = false, so required groups here rely on the tip rather than a
        // star.
        Spacer(Modifier.size(20.dp))
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            mainAxisSpacing = 20.dp,
            crossAxisSpacing = 20.dp
        ) {
            // These values are computed once for the whole grid, so every card shares the same
            // canAdd and image layout.
            val selectedValues = selectedExtras[extra.id]
            val multi = extra.enable_single_item_multi_selection.isTrue()
            val availableValues: List<ExtraValue> = extra.availableValues()
            // If any option has a non-empty imgs list, every card reserves the image area, keeping
            // card heights equal across the row; options with only img do not count here.
            val hasImg = availableValues.any { it.imgs.isNullOrEmpty().not() }
            val maxChoose = extra.choose_limit.max_choose
            val currentCount = selectedValues?.sumOf { it.count.value } ?: 0
            // canAdd compares the summed counts with max_choose: with max_choose 2 and counts
            // summing to 2 it is false, and every card's add control is disabled at once.
            val canAdd = currentCount < maxChoose
            
            availableValues.forEach { option ->
                val selectedOption = selectedValues?.find { it.id == option.id }
                val isSelected = selectedOption != null
                // Unselected options default to 1; the card shows the count only when selected and
                // multi-select.
                val count = selectedOption?.count?.value ?: 1
                // Priced from the selected entry when there is one, otherwise from the bare
                // option; showPrice false yields 0 and the card hides the price anyway.
                val priceDelta = if (showPrice) {
                    (selectedOption ?: option).extraValuePrice(quantity, extra, true)
                } else 0L
                OrdersExtraOptionCard(
                    name = option.name,
                    stockStatus = option.stock_status,
                    imageUrl = option.img,
                    imageUrls = option.imgs,
                    selected = isSelected,
                    hasImage = hasImg,
                    multiSelect = multi,
                    showPrice = showPrice,
                    price = priceDelta,
                    count = count,
                    canAdd = canAdd,
                    onClick = {
                        if (option.stock_status != "delisted" && option.stock_status != "out_of_stock_today") {
                            // Taps on delisted or out-of-stock-today options are ignored here; the
                            // card itself stays clickable, so this check is what blocks them.
                            onSelect(option)
                            onExtraChanged() // Trigger callback for extra change
                            onCountChange() // Trigger callback for state change
                        }
                    },
                    onAdd = {
                        if (selectedOption != null) {
                            // canAdd was read at composition, but since count is state it is
                            // recomputed after each change; at the limit a dialog is shown instead
                            // of incrementing.
                            if (canAdd) {
                                selectedOption.count.value += 1
                                onExtraChanged() // Trigger callback for extra change
                                onCountChange() // Trigger callback for state change
                            } else {
                                // 弹窗提示
                                ConfirmDialogController.showText(
                                    StringResources.getString(
                                        R.string.pizza_maximum_selections_tips,
                                    )
                                )
                            }
                        }
                    },
                    onMinus = {
                        if (selectedOption != null) {
                            // A minus at count 1 goes through onSelect instead of dropping the
                            // count to 0, so the caller decides how the value is deselected.
                            if (selectedOption.count.value == 1) onSelect(option)
                            else selectedOption.count.value -= 1
                            // onExtraChanged fires only when there is a selected entry, whereas
                            // onCountChange below fires on every minus press, even one with
                            // nothing selected.
                            onExtraChanged() // Trigger callback for extra change
                        }
                        onCountChange() // Trigger callback for state change
                    }
                )
            }
        }
    }
}

/**
 * Shows the extra's name at least 40dp tall; the star is drawn only when showStar is set and the
 * extra is required.
 */
@Composable
fun ExtraSectionNameView(extra: ExtraModel, showStar: Boolean = true) {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
        Text(
            text = extra.name,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 40.dp),
            textAlign = TextAlign.Start,
            style = AppTypography.label.copy(
                color = ThemeColors.colorC
            )
        )
        if (showStar && extra.isRequired()) {
            // The star is aligned to the start and offset 12dp to the left, so it sits outside the
            // name text rather than shifting it.
            Text(
                text = "*",
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .offset(x = (-12).dp),
                style = AppTypography.label.copy(
                    color = ThemeColors.colorJ
                )
            )
        }
    }
}

/**
 * Pizza 风格的附加选项卡片组件
 * 选中且可多选时显示加减按钮和数量（使用 DishesOperateView）
 */
@Composable
fun OrdersExtraOptionCard(
    name: String,
    stockStatus: String?,
    imageUrl: String?,
    imageUrls: List<String>?,
    selected: Boolean,
    hasImage: Boolean,
    multiSelect: Boolean,
    showPrice: Boolean,
    price: Long,
    count: Int,
    canAdd: Boolean = true,
    showPlus: Boolean = true,
    onClick: () -> Unit,
    onAdd: () -> Unit,
    onMinus: () -> Unit
) {
    // Uses the same two status strings as ExtraSection's tap guard; a null status counts as
    // available.
    val isAvailable = stockStatus != "delisted" && stockStatus != "out_of_stock_today"
    
    // 计算卡片高度
    val baseHeight = if (hasImage) 180 else 0
    // The card height is fixed from the layout flags: for example, with an image, multi-select and
    // price the height is 180 + 184 = 364dp, while with no image, single select and no price it is
    // 100dp.
    val expandedHeight = if (multiSelect && showPrice) 184
        else if (multiSelect) 160
        else if (showPrice) 128
        else 100
    val totalHeight = baseHeight + expandedHeight
    
    // TopEnd alignment places the selected badge, drawn last, in the top-right corner above the
    // content; the border turns to the state colour when selected.
    Box(
        modifier = Modifier
            .height(totalHeight.dp)
            .widthIn(min = 180.dp, max = 235.dp)
            .clip(AppShapes.card)
            .border(
                width = 1.dp,
                shape = AppShapes.card,
                color = if (selected) ThemeColors.colorState else ThemeColors.colorP
            )
            .clickableNoIndication { onClick() },
        contentAlignment = Alignment.TopEnd
    ) {
        // 主要内容容器
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The placeholder logo is drawn first and the URL image is drawn over it at full size,
            // so the logo shows wherever the URL painter draws nothing. The URL is img if present,
            // otherwise the first entry of imgs.
            if (hasImage) {
                // 上部带图区域
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(180.dp)
                        .background(ThemeColors.colorP),
                    contentAlignment = Alignment.Center
                ) {
                    // 占位图
                    Image(
                        painter = painterResource(R.drawable.ic_dish_default_logo),
                        contentDescription = null,
                        modifier = Modifier.size(60.dp)
                    )
                    // 真实图片
                    val imagePainter = rememberUrlPainter(
                        imageUrl ?: imageUrls?.firstOrNull()
                    )
                    Image(
                        painter = imagePainter,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
                // This 12dp gap and the text block below share expandedHeight; the 180dp base
                // covers only the image box.
                Spacer(Modifier.height(12.dp))
            }
            
            // 内容区域
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // The outer column spaces the text group from the plus/minus control by 4dp; the
                // inner one spaces name, price and sold-out label by 10dp.
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // 名称
                        Text(
                            text = name,
                            modifier = Modifier
                                .fillMaxWidth()
                                .then(
                                    // 只在非多选时设置 48.dp 最小高度
                                    if (multiSelect) Modifier
                                    else Modifier
                                        .heightIn(min = 48.dp)
                                        .wrapContentHeight(Alignment.CenterVertically)
                                )
                                .padding(horizontal = 12.dp),
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = if (selected) AppTypography.label.copy(
                                color = ThemeColors.colorState
                            )
                            else AppTypography.body.copy(
                                color = if (isAvailable) ThemeColors.colorD else ThemeColors.colorG
                            )
                        )
                        
                        // 显示价格
                        if (showPrice && isAvailable) {
                            // showPlus defaults to true and ExtraSection never overrides it, so
                            // prices there always carry a leading plus sign; unavailable options
                            // show no price.
                            val priceText =
                                "${if (showPlus) "+" else ""}${PriceFormatter.formatWithSymbol(
                                    price
                                )}"
                            Text(
                                text = priceText,
                                textAlign = TextAlign.Center,
                                maxLines = 1,
                                style = if (selected) AppTypography.price.copy(
                                    color = ThemeColors.colorState
                                )
                                else AppTypography.price.copy(
                                    color = ThemeColors.colorC
                                )
                            )
                        }
                        
                        // 售罄提示
                        if (!isAvailable) {
                            // One sold-out label covers both delisted and out-of-stock-today
                            // options.
                            Text(
                                text = stringResource(R.string.sold_out),
                                textAlign = TextAlign.Center,
                                maxLines = 1,
                                style = AppTypography.caption.copy(
                                    color = ThemeColors.colorShadeA
                                )
                            )
                        }
                    }
                    
                    // 选中且多选时显示加减按钮
                    if (selected && multiSelect) {
                        // Only DishesOperate.Sub maps to onMinus; any other operation maps to
                        // onAdd. canIncrease mirrors canAdd, yet onAdd checks the limit again and
                        // shows the dialog when it is reached.
                        DishesAdder(
                            count = count,
                            size = 40,
                            canIncrease = canAdd,
                            onOperate = { operate ->
                                if (operate == DishesOperate.Sub) {
                                    onMinus()
                                } else {
                                    onAdd()
                                }
                            }
                        )
                    }
                }
            }
        }
        
        // 已选中徽章（右上角）
        if (selected) {
            // Drawn after the content column so the selected badge stays on top in the corner.
            Image(
                painter = rememberVectorPainter(
                    image = IconScope.PriceSelected
                ),
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                contentScale = ContentScale.Crop
            )
        }
        
    }
}
