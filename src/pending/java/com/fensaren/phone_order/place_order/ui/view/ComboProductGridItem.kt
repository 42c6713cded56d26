/*
 * Builds one combo product card in a lazy grid and wires its clicks to the view model. For the
 * product at the given index, it reads the product's selected quantities and the selection map
 * keys from viewModel. It then uses group_type to work out the shown quantity, the minimum, the
 * repeat rule and the disabled state. Clicks and add/subtract call addProduct or removeProduct
 * with this group's id. Every value is captured when invoke runs, so the callbacks act on the
 * state read during that composition.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.dish.model.DishComboModel
import com.fensaren.data.dish.model.DishComboProductModel
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import dish.extensions.canSatisfyChooseLimits
import dish.extensions.selectableCount
import ext.isTrue

/**
 * 一个成品项渲染
 *
 * 封装“网格单项”的渲染与交互：
 * - 计算选择状态、总数量、是否已达组内可选上限
 * - 包装点击/加/减回调，注入 viewModel 动作与上下文参数
 *
 * 参数：
 * - items：该组下的成品列表
 * - viewModel：订单页面 ViewModel
 * - group：当前选择组
 * - selectedCount：当前组已选成品条目总数
 * - height：卡片高度
 */
class ComboProductGridItem(
    private val items: List<DishComboProductModel>,
    private val viewModel: PlaceOrderViewModel,
    private val group: DishComboModel,
    private val selectedCount: Int,
    private val height: Float
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        val chooseEnough = item.canSatisfyChooseLimits()
        val selProducts = viewModel.comboSelection()
            .selectedQuantities(group.id, item)
        // A null list counts as 0, and each quantity is converted to Int before summing, so [1, 2]
        // gives 3.
        val selectCount = selProducts?.sumOf { it.toInt() } ?: 0
        // In group_type 0 the product's own quantity is the card's minimum, and other types pass
        // null.
        val selectedQty = if (group.group_type == 0) item.quantity else null
        // 键格式为 "组ID_成品ID_..."，存在此前缀即表示该成品已被选中
        val anySelected = viewModel.comboSelectionMap().keys.any { key ->
            key.startsWith("${group.id}_${item.id}_")
        }
        // Only group_type 1 blocks additions once the group total reaches selectableCount, e.g. 3
        // selected of 3.
        val disableByTotal =
            group.group_type == 1 &&
                selectedCount >= group.selectableCount()
        // A type 0 group that satisfies its choose limits shows the fixed item.quantity, and every
        // other case shows the summed selection.
        val selected = when {
            group.group_type == 0 && chooseEnough -> item.quantity
            else -> selectCount
        }
        val lockReplacement = group.group_type == 0
        val perSelectLimit =
            group.group_type == 1 && group.allow_repeat_select.isTrue()
        ComboProductCard(
            height = height,
            product = item,
            selectedQty = selected,
            minQty = selectedQty,
            perSelectLimit = perSelectLimit,
            chooseEnough = chooseEnough,
            disableByTotal = disableByTotal,
            lockReplacement = lockReplacement,
            cardSelected = anySelected,
            viewModel = viewModel,
            onCardClick = {
                if (selectCount > 0) {
                    // A card holding any quantity is removed on click, and otherwise it is added
                    // unless the group total blocks it.
                    viewModel.removeProduct(
                        group.id,
                        item
                    )
                } else if (!disableByTotal) {
                    viewModel.addProduct(
                        item,
                        group.id
                    )
                }
            },
            onAdd = {
                when {
                    // Add is ignored at the group limit, but subtract has no such guard.
                    disableByTotal -> {}
                    else -> viewModel.addProduct(
                        item,
                        group.id
                    )
                }
            },
            onSubtract = {
                viewModel.removeProduct(
                    group.id,
                    item
                )
            }
        )
    }
}
