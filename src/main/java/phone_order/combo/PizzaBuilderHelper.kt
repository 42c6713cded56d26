/*
 * Validates the steps of a combo's nested pizza builder, counts the selections made in each step,
 * and builds the topping-capacity tip shown as a toast or a dialog. There are two parallel paths.
 * The state path reads a ComboNestedPizzaState: isOrderValid, then allStepsValid, isStepValid,
 * getRemainingRequired and countSelectedFromState. The model path reads PlaceOrderViewModel:
 * areStepsValid and findFirstInvalidStep, then isStepSatisfied, getRemainingRequiredFromModel and
 * countSelectedFromModel. Both paths treat step_type 1 as the size choice and 2 as option or
 * topping choices. They treat group_type 2 as an extra option and 3 as a topping.
 */
package phone_order.combo

import androidx.compose.ui.text.withStyle
import com.fensaren.data.dish.model.PizzaBuilderStep
import com.fensaren.data.dish.model.PizzaBuilderStepItem
import com.fensaren.data.order.model.PizzaPortion
import com.fensaren.phone_common.order.model.ComboNestedPizzaState
import com.fensaren.phone_common.ui.view.ButtonArrangement
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import ui.dialog.CommonConfirmParams
import ui.dialog.ConfirmDialogController
import app.common.StringResources
import app.theme.AppTypography
import app.theme.ThemeColors

/** 披萨构建辅助：步骤校验、已选计数与配料上限提示 */
class PizzaBuilderHelper {

    /** 按下标返回可选部位：0 整个，1 左/右，2 四等分，其他为整个 */
    fun portionsForIndex(index: Int): List<PizzaPortion> = when (index) {
        0 -> listOf(PizzaPortion.WHOLE)
        // Example: index 1 yields the two halves, LEFT then RIGHT. Negative indexes and indexes
        // above 2 fall back to WHOLE.
        1 -> listOf(PizzaPortion.LEFT, PizzaPortion.RIGHT)
        2 -> listOf(PizzaPortion.TOP_LEFT, PizzaPortion.TOP_RIGHT, PizzaPortion.BOTTOM_LEFT, PizzaPortion.BOTTOM_RIGHT)
        else -> listOf(PizzaPortion.WHOLE)
    }

    /** 配料上限提示文案：说明文字 + 高亮的“已选/上限” + 说明文字 */
    fun buildToppingTipText(color: androidx.compose.ui.graphics.Color, viewModel: PlaceOrderViewModel): androidx.compose.ui.text.AnnotatedString {
        return androidx.compose.ui.text.buildAnnotatedString {
            withStyle(androidx.compose.ui.text.SpanStyle(color = color, fontSize = AppTypography.caption.fontSize, fontWeight = AppTypography.caption.fontWeight)) {
                append(StringResources.getString(R.string.pizza_size_maximum_topping_tips_1))
            }
            withStyle(androidx.compose.ui.text.SpanStyle(color = ThemeColors.colorState, fontSize = AppTypography.caption.fontSize, fontWeight = AppTypography.caption.fontWeight)) {
                // Only the count is used. It is the total number of selected topping entries
                // across all toppings, not per topping, so it matches the capacity check.
                val (count, _) = getToppingCountAndOverLimit(viewModel)
                val maxCap = viewModel.pizzaSizeGroup.value?.max_topping_capacity
                append(" $count/$maxCap ")
            }
            withStyle(androidx.compose.ui.text.SpanStyle(color = color, fontSize = AppTypography.caption.fontSize, fontWeight = AppTypography.caption.fontWeight)) {
                append(StringResources.getString(R.string.pizza_size_maximum_topping_tips_2))
            }
        }
    }

    /** 剩余必选：min_choose - 已选数（基于 state） */
    fun getRemainingRequired(state: ComboNestedPizzaState, item: PizzaBuilderStepItem): Int {
        // min_choose comes from the extra option for group_type 2 and from the topping for
        // group_type 3. Any other group, or a missing limit, means nothing is required.
        val minChoose = when (item.group_type) {
            2 -> item.extra_option?.choose_limit?.min_choose ?: 0
            3 -> item.topping?.choose_limit?.min_choose ?: 0
            else -> 0
        }
        if (minChoose <= 0) return 0
        // Clamped at zero so that over-selection never gives a negative result. For example, min 3
        // with 1 chosen gives 2, and with 5 chosen gives 0.
        return kotlin.math.max(minChoose - countSelectedFromState(state, item), 0)
    }

    /** 剩余必选：min_choose - 已选数（基于 viewModel） */
    fun getRemainingRequiredFromModel(viewModel: PlaceOrderViewModel, item: PizzaBuilderStepItem): Int {
        val minChoose = when (item.group_type) {
            2 -> item.extra_option?.choose_limit?.min_choose ?: 0
            3 -> item.topping?.choose_limit?.min_choose ?: 0
            else -> 0
        }
        if (minChoose <= 0) return 0
        // Same rule as getRemainingRequired, but counted from the view model's live selections.
        return kotlin.math.max(minChoose - countSelectedFromModel(viewModel, item), 0)
    }

    /**
     * Extra options count quantity: each selected value adds its count.value, so one value with
     * count 2 counts as 2. Toppings count the distinct extra value ids for that topping, so
     * repeated entries with the same value count once, and entries without an extra value are
     * skipped.
     */
    fun countSelectedFromState(state: ComboNestedPizzaState, item: PizzaBuilderStepItem): Int = when (item.group_type) {
        2 -> item.extra_option?.id?.let { optionId ->
            (state.selectedPizzaModifiers?.get(optionId) ?: emptyList()).sumOf { extraValue -> extraValue.count.value }
        } ?: 0
        3 -> item.topping?.id?.let { toppingId ->
            state.selectedPizzaToppings.filter { it.toppingId == toppingId }
                .mapNotNull { it.extraValue?.id }
                .distinct()
                .size
        } ?: 0
        else -> 0
    }

    /**
     * Mirrors countSelectedFromState over viewModel.selectedPizzaModifiers and
     * viewModel.selectedToppings. A missing id or an unknown group yields 0.
     */
    fun countSelectedFromModel(viewModel: PlaceOrderViewModel, item: PizzaBuilderStepItem): Int = when (item.group_type) {
        2 -> item.extra_option?.id?.let { optionId -> (viewModel.selectedPizzaModifiers[optionId]?.sumOf { extraValue -> extraValue.count.value }) ?: 0 } ?: 0
        3 -> item.topping?.id?.let { toppingId ->
            viewModel.selectedToppings.filter { it.toppingId == toppingId }
                .mapNotNull { it.extraValue?.id }
                .distinct()
                .size
        } ?: 0
        else -> 0
    }

    /**
     * Returns the total topping entry count and whether it exceeds the size's capacity. A null or
     * non-positive capacity means no limit, so the flag stays false. Example: 6 entries with
     * capacity 5 gives (6, true).
     */
    fun getToppingCountAndOverLimit(viewModel: PlaceOrderViewModel): Pair<Int, Boolean> {
        val count = viewModel.selectedToppings.size
        val max_topping_capacity = viewModel.pizzaSizeGroup.value?.max_topping_capacity
        val displayMax = max_topping_capacity.takeIf { it != null && it > 0 }
        val overCount = displayMax != null && count > displayMax
        return count to overCount
    }

    fun areStepsValid(viewModel: PlaceOrderViewModel, steps: List<PizzaBuilderStep>?): Boolean {
        // With no steps there is nothing to check, so the builder counts as valid.
        if (steps.isNullOrEmpty()) return true
        return steps.all { isStepSatisfied(viewModel, it) }
    }

    /**
     * Valid only when every step passes and the toppings stay within the chosen size's capacity.
     */
    fun isOrderValid(state: ComboNestedPizzaState, steps: List<PizzaBuilderStep>?): Boolean =
        allStepsValid(state, steps) && !isOverToppingCapacity(state)

    fun allStepsValid(state: ComboNestedPizzaState, steps: List<PizzaBuilderStep>?): Boolean {
        if (steps.isNullOrEmpty()) return true
        return steps.all { isStepValid(state, it) }
    }

    fun isStepValid(state: ComboNestedPizzaState, step: PizzaBuilderStep): Boolean = when (step.step_type) {
            // The size step passes once a size item is present in the state.
            1 -> state.pizzaSizeItem != null
        2 -> {
            // 若该 step 下所有 items 均为 delisted，允许步骤直接通过
            val items = step.items
            // An item's status comes from its extra option, or else from its topping. An item with
            // neither has a null status and counts as purchasable. A null or empty item list
            // counts as having nothing purchasable, so the step passes.
            val hasPurchasable = !items.isNullOrEmpty() &&
                items.any { item ->
                    val status = item.extra_option?.stock_status ?: item.topping?.stock_status
                    status != "delisted"
                }
            if (!hasPurchasable) {
                true
            } else {
                val items2 = step.items
                if (items2.isNullOrEmpty()) true
                else items2.all { item -> getRemainingRequired(state, item) == 0 }
            }
        }
        else -> true
    }

    fun isStepSatisfied(viewModel: PlaceOrderViewModel, step: PizzaBuilderStep, hasSelection: Boolean = false): Boolean = when (step.step_type) {
        // Checks the view model's current size rather than a state snapshot.
        1 -> viewModel.pizzaSizeGroup.value != null
        2 -> {
            // 若该 step 下所有 items 均为 delisted，步骤直接满足；否则校验剩余必选，hasSelection 时还需至少已选一项
            val items = step.items
            // Unlike isStepValid, a null item list counts as purchasable here and then passes the
            // empty check below. An empty list passes straight away.
            val hasPurchasable = items == null ||
                items.any { item ->
                    val status = item.extra_option?.stock_status ?: item.topping?.stock_status
                    status != "delisted"
                }
            if (!hasPurchasable) true
            else {
                val items1 = step.items
                val satisfied = items1.isNullOrEmpty() ||
                    items1.all { item -> getRemainingRequiredFromModel(viewModel, item) == 0 }
                if (!satisfied) {
                    false
                } else if (hasSelection) {
                    val items2 = step.items
                    !items2.isNullOrEmpty() && items2.any { item ->
                        countSelectedFromModel(viewModel, item) > 0
                    }
                } else {
                    true
                }
            }
        }
        else -> true
    }

    /**
     * Same rule as getToppingCountAndOverLimit, where zero or null means unlimited, but it uses
     * the state's size item and topping list.
     */
    fun isOverToppingCapacity(state: ComboNestedPizzaState): Boolean {
        val max_topping_capacity = state.pizzaSizeItem?.max_topping_capacity
        return max_topping_capacity != null && max_topping_capacity > 0 &&
            state.selectedPizzaToppings.size > max_topping_capacity
    }

    /** 当前步为尺寸步时返回下一步下标；否则返回第一个未满足的步骤下标，全部满足时返回当前下标 */
    fun findFirstInvalidStep(
        viewModel: PlaceOrderViewModel,
        currentStepIndex: Int,
        steps: List<PizzaBuilderStep>?
    ): Int {
        if (steps.isNullOrEmpty()) return currentStepIndex
        val currentStep = steps.getOrNull(currentStepIndex)
        // On the size step, moves forward one step without scanning, capped at the last index. For
        // example, index 0 of 4 steps gives 1, and the last index stays where it is. An
        // out-of-range current index has no step, so it falls through to the scan.
        if (currentStep?.step_type == 1) {
            return currentStepIndex.plus(1).coerceAtMost(steps.lastIndex)
        }
        // Scans from the first step, so an earlier unsatisfied step wins over later ones.
        // isStepSatisfied runs here with hasSelection false.
        steps.forEachIndexed { index, step ->
            if (!isStepSatisfied(viewModel, step)) return index
        }
        return currentStepIndex
    }

    fun showPayOkDialog(viewModel: PlaceOrderViewModel) {
        // The resolved string labels the single button, while the body reuses the topping tip text
        // in the pay-OK colour.
        val message = StringResources.getString(R.string.ghl_pay_ok)
        ConfirmDialogController.show(
            CommonConfirmParams(
                contentAnnotatedString = buildToppingTipText(ThemeColors.colorC, viewModel),
                confirmButtonText = message,
                buttonArrangement = ButtonArrangement.Single
            )
        )
    }

    fun showToppingTips(viewModel: PlaceOrderViewModel) {
        // Shows the same tip text in white as a toast, with no button.
        ConfirmDialogController.showAnnotated(buildToppingTipText(androidx.compose.ui.graphics.Color.White, viewModel))
    }
}
