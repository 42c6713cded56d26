/*
 * Renders the special-discount selection list for checkout dishes in Compose.
 * SpecialDiscountListItemParentView derives selection, price, attribute chips and discount from
 * one CheckoutSplitDishesModel. It passes them to SpecialDiscountListItemView once for the dish
 * and, when expanded, once per sub item. SpecialDiscountListItemView draws the selection icon,
 * name, chips built with DishAttrView, price, quantity badge and an optional discount row. The
 * only state held here is whether the parent is expanded; selection arrives as selectIds and every
 * click is reported upward, so the caller must update selectIds for the icons to change.
 */
package checkout.specialdiscount.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import com.google.accompanist.flowlayout.FlowRow
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.order.model.detail.Value
import com.fensaren.phone_checkout.R
import com.fensaren.project_common.utils.PriceFormatter
import ui.clickeffect.ImageUrlUtils
import ui.clickeffect.clickableNoIndication

/** 用于展示attr的视图，可附带价格 */
@Composable
fun DishAttrView(name: String, price:Long? = null) {
    // Clip comes before border and padding so the border follows the small shape and the padding
    // sits inside the outline.
    Row(
        modifier = Modifier
            .clip(AppShapes.small)
            .border(0.5.dp, ThemeColors.colorP, AppShapes.small)
            .padding(horizontal = 8.dp, vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = name,
            style = AppTypography.body.copy(color = ThemeColors.colorF)
        )
        // With no price only the name is shown; extra fees always pass a price, so they show one
        // even when it is 0.
        price?.let {
            Text(
                text = PriceFormatter.formatWithSymbol(it),
                style = AppTypography.body.copy(color = ThemeColors.colorC)
            )
        }
    }
}

/** 用于展示父item视图，父item可以展开，展开后包含一个或多个子item */
@Composable
fun SpecialDiscountListItemParentView(
    item: CheckoutSplitDishesModel,
    selectIds: List<String>,
    useTotalAmount: Boolean,
    onParentClick: (List<CheckoutSplitDishesModel>) -> Unit,
    onSubItemClick: (CheckoutSplitDishesModel) -> Unit,
    onItemDelete: ((CheckoutSplitDishesModel) -> Unit)? = null
) {
    // Expansion is local UI state that survives recomposition of this call and starts collapsed
    // each time the composable enters composition.
    var isExpanded by remember { mutableStateOf(false) }
    val subItems = item.sub_items
    // A dish with sub items counts as selected only when every sub item uid is in selectIds; an
    // empty sub item list counts as selected because all() is true on empty input.
    val isParentSelected = if (subItems != null) {
        subItems.all { selectIds.contains(it.uid) }
    } else {
        selectIds.contains(item.uid)
    }
    // Line total: with item_sale_price 1200 and quantity 3 the shown price is 3600; a null
    // quantity shows the unit price unchanged.
    val price = item.quantity?.let { item.item_sale_price * it } ?: item.item_sale_price
    val quantity = item.quantity
    // Each option group contributes its values; null groups contribute nothing, and a null list
    // stays null so no chips are drawn.
    val extraOptions = item.extra_option_list?.flatMap { it?.values ?: emptyList() }
    val extraNeeding = item.extra_needing_list?.flatMap { it?.values ?: emptyList() }
    val discountName = item.special_discount?.name
    // useTotalAmount chooses between the discount's totalAmount and amount; with no
    // special_discount both branches give null.
    val discountAmount = if (useTotalAmount) {
        item.special_discount?.totalAmount
    } else {
        item.special_discount?.amount
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Clicking the parent reports all its sub items, or the dish alone as a one-element list,
        // so the caller can select or clear the whole group in one step; only this row gets delete
        // and expand handlers.
        SpecialDiscountListItemView(
            isSubItem = false,
            isSelected = isParentSelected,
            isExpanded = isExpanded,
            spuName = item.spu_name,
            price = price,
            quantity = quantity,
            specName = item.spec_name,
            extraOptions = extraOptions,
            extraNeeding = extraNeeding,
            discountName = discountName,
            discountAmount = discountAmount,
            onDelete = {
                onItemDelete?.invoke(item)
            },
            onToggleExpand = {
                isExpanded = it
            },
            onClick = {
                onParentClick(item.sub_items ?: listOf(item))
            }
        )
        //父item展开后，展示所有的子item
        if (subItems != null && isExpanded) {
            // Each sub item is drawn as one unit at its own sale price with quantity 1, takes the
            // parent's spec_name, carries no discount, and its click reports only that sub item.
            subItems.forEach { subItem ->
                SpecialDiscountListItemView(
                    isSubItem = true,
                    isSelected = selectIds.contains(subItem.uid),
                    isExpanded = false,
                    spuName = subItem.spu_name,
                    price = subItem.item_sale_price,
                    quantity = 1,
                    specName = item.spec_name,
                    extraOptions = subItem.extra_option_list?.flatMap { it?.values ?: emptyList() },
                    extraNeeding = subItem.extra_needing_list?.flatMap { it?.values ?: emptyList() },
                    onClick = {
                        onSubItemClick(subItem)
                    }
                )
            }
        }
    }
}

/** 展示单个item */
@Composable
fun SpecialDiscountListItemView(
    isSubItem: Boolean,
    isSelected: Boolean,//是否选中
    isExpanded: Boolean,//父item是否展开
    spuName: String,//菜品名称
    price: Long,//要展示的价格
    quantity: Int? = null,//菜品数量
    specName: String?,//规格名称，仅在校验通过时展示
    extraOptions: List<Value>?,//额外选项，多个
    extraNeeding: List<Value>?,//额外费用，多个
    discountName: String? = null,//折扣名称
    discountAmount: Long? = null,//折扣金额
    onDelete: (() -> Unit)? = null,//删除已使用的折扣
    onToggleExpand: ((Boolean) -> Unit)? = null,//展开/收起父item的所有子item
    onClick: () -> Unit//点击事件
) {
    // The whole column is the tap target for selection; sub item rows get a 48dp start indent so
    // they read as children of the parent row.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickableNoIndication { onClick() }
            .padding(
                paddingValues = if (isSubItem) {
                    PaddingValues(start = 48.dp, end = 16.dp)//子item缩进
                } else {
                    PaddingValues(horizontal = 16.dp)//父item不缩进
                }
            ),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            Image(
                painter = painterResource(if (isSelected) R.drawable.ic_special_discount_selected else R.drawable.ic_special_discount_unselected),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
            Text(
                text = spuName,
                style = AppTypography.body.copy(color = ThemeColors.colorC)
            )
        }
        // The 32dp start padding equals the 24dp icon plus the 8dp row spacing, so the chips line
        // up under the dish name.
        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 32.dp),
            mainAxisSpacing = 8.dp,
            crossAxisSpacing = 8.dp
        ) {
            //展示specName
            specName?.takeIf { it.isNotBlank() && ImageUrlUtils.isValidUrl(it) }?.let{
                // The spec chip appears only when the name is non-blank and
                // ImageUrlUtils.isValidUrl accepts it.
                DishAttrView(it)
            }
            // 展示额外选项
            extraOptions?.forEach { option ->
                DishAttrView(option.name ?: "")
            }
            // 展示额外费用
            extraNeeding?.forEach { option ->
                DishAttrView(option.name ?: "", option.sale_price ?: 0L)
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 32.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the price take the free width, pushing the quantity badge and toggle
            // to the right end.
            Text(
                modifier = Modifier.weight(1f),
                text = PriceFormatter.formatWithSymbol(price),
                style = AppTypography.body.copy(color = ThemeColors.colorC)
            )
            //只有父item且有数量时才展示数量
            if (!isSubItem && quantity != null) {
                // sizeIn keeps the badge at least 20dp square for a one-digit count, while longer
                // numbers widen it past the 4dp side padding.
                Box(
                    modifier = Modifier
                        .sizeIn(minWidth = 20.dp, minHeight = 20.dp)
                        .clip(AppShapes.small)
                        .background(ThemeColors.colorR)
                        .padding(horizontal = 4.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = quantity.toString(),
                        style = AppTypography.body.copy(color = ThemeColors.colorC)
                    )
                }
                //父item数量大于1时，需要展示展开/收起折叠按钮
                if (quantity > 1) {
                    // The toggle sends the negated current state, so the parent flips isExpanded;
                    // when onToggleExpand is null the tap has no effect.
                    Image(
                        painter = painterResource(if (isExpanded) R.drawable.ic_special_discount_up else R.drawable.ic_special_discount_down),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .size(16.dp)
                            .clickableNoIndication { onToggleExpand?.invoke(!isExpanded) }
                    )
                }
            }
        }
        // The discount row appears only when a discount name exists; sub item rows never pass one,
        // so they never show it.
        discountName?.let {
            Row(
                modifier = Modifier
                    .padding(top = 4.dp)
                    .clip(AppShapes.large)
                    .background(ThemeColors.colorR)
                    .padding(8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.pay_discount_name, discountName),
                    style = AppTypography.caption.copy(color = ThemeColors.colorC)
                )
                // A null amount is shown as a formatted zero with the minus sign in front.
                Text(
                    text = "-" + PriceFormatter.formatWithSymbol(discountAmount ?: 0L),
                    style = AppTypography.caption.copy(color = ThemeColors.colorI)
                )
                // Delete reports the parent item through onDelete; when no delete callback was
                // given the tap is ignored.
                Image(
                    painter = painterResource(R.drawable.ic_special_discount_delete),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .size(24.dp)
                        .clickableNoIndication { onDelete?.invoke() }
                )
            }
        }
    }
}
