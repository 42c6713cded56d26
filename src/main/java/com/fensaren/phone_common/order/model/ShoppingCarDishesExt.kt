/*
 * Extension functions that recognise pizza and combo cart items by product_type, read a pizza's
 * builder steps, and turn the user's choices into order parameters and display text. The choices
 * come from selectPizzaSizeGroupItem, selectedPizzaModifiers (extra options, group_type 2) and
 * selectedPizzaToppings (toppings, group_type 3), and none of these functions change them. Extra
 * options are split by their type string into "needing" and other parameter lists, with one model
 * per template id. Toppings produce one quantity entry per portion, numbered by a running parent
 * id. Display text either joins the size and option names or groups topping names by portion,
 * sorted by the pricing rule's portion_type.
 */
package com.fensaren.phone_common.order.model

import com.fensaren.data.dish.model.PizzaBuilderStep
import com.fensaren.data.dish.model.PizzaBuilderStepItem
import com.fensaren.data.dish.model.TemplatePricingRule
import com.fensaren.data.order.model.PizzaPortion
import com.fensaren.data.order.model.getPortionOrder
import com.fensaren.data.order.model.mergePortions
import com.fensaren.project_common.utils.PriceFormatter
import ext.orFalse

/**
 * 是否为比萨商品
 */
fun ShoppingCarDishes.isPizza(): Boolean = this.dish.product_type == 3

/**
 * 是否为套餐商品
 */
fun ShoppingCarDishes.isCombo(): Boolean = this.dish.product_type == 2

/**
 * 获取比萨的所有构建步骤列表
 */
fun ShoppingCarDishes.getPizzaBuilderSteps(): List<PizzaBuilderStep> {
    // A null step list becomes an empty list, so the find, filter and isEmpty calls below never
    // deal with null.
    return this.dish.pizza_builder_steps ?: emptyList()
}

/**
 * 获取比萨尺寸步骤（step_type == 1）
 */
fun ShoppingCarDishes.getPizzaSizeStep(): PizzaBuilderStep? {
    // Only the first step with step_type 1 is returned, and the result is null when there is none.
    return getPizzaBuilderSteps().find { it.step_type == 1 }
}

/**
 * 获取自定义步骤列表（step_type == 2）
 */
fun ShoppingCarDishes.getPizzaCustomSteps(): List<PizzaBuilderStep> {
    return getPizzaBuilderSteps().filter { it.step_type == 2 }
}

/**
 * 判断是否可直接添加到购物车
 * 标准：是比萨且没有任何构建步骤
 */
fun ShoppingCarDishes.canAddToCartDirectly(): Boolean {
    // A dish that is not a pizza always gets false, even when it has no steps.
    if (!isPizza()) return false
    // 如果没有构建步骤，可以直接添加
    return getPizzaBuilderSteps().isEmpty()
}

/**
 * 判断步骤项是否可以自动折叠
 * 条件：is_auto_collapsible 为 true 且最小选择数小于1
 */
fun PizzaBuilderStepItem.canAutoCollapse(): Boolean {
    return when (group_type) {
        // A missing extra_option or choose_limit counts as min_choose 0, so the result then
        // depends only on the flag, and orFalse turns a null flag into false.
        2 -> extra_option?.is_auto_collapsible.orFalse() &&
                (extra_option?.choose_limit?.min_choose ?: 0) < 1
        3 -> topping?.is_auto_collapsible.orFalse() &&
                (topping?.choose_limit?.min_choose ?: 0) < 1
        else -> false
    }
}

/**
 * 判断步骤项是否为必选
 * - group_type==1 (尺寸选择)：始终为必选
 * - group_type==2 (extra_option)：根据 choose_limit.min_choose > 0
 * - group_type==3 (topping)：根据 choose_limit.min_choose > 0
 */
fun PizzaBuilderStepItem.isRequired(): Boolean {
    // A missing limit counts as 0, which makes the item optional; for example, min_choose 1 makes
    // it required.
    return when (group_type) {
        1 -> true // 尺寸选择总是必选
        2 -> (extra_option?.choose_limit?.min_choose ?: 0) > 0
        3 -> (topping?.choose_limit?.min_choose ?: 0) > 0
        else -> false
    }
}

/**
 * 获取步骤项的标题文本
 */
fun PizzaBuilderStepItem.getStepTitle(): String {
    return when (group_type) {
        // An unknown group_type or a missing group gives an empty string rather than null.
        1 -> size_group?.name ?: ""
        2 -> extra_option?.name ?: ""
        3 -> topping?.name ?: ""
        else -> ""
    }
}

/**
 * 获取尺寸组中有库存的尺寸列表
 * 过滤掉 stock_status == "delisted" 的尺寸
 */
fun PizzaBuilderStepItem.getSizeInStockValues(): List<com.fensaren.data.dish.model.PizzaSizeGroupItem> {
    // A size with no sku has a null stock_status, which is not "delisted", so it is kept; null
    // sizes give an empty list.
    return size_group?.sizes
        ?.filter { it.sku?.stock_status != "delisted" }
        ?: emptyList()
}

/**
 * 获取当前比萨的模板配料容量
 * 返回选中尺寸的 max_topping_capacity，未选尺寸或未设置时返回 Int.MAX_VALUE（不限制）
 */
fun ShoppingCarDishes.getMaxToppingCapacity(): Int {
    // With no size selected this returns Int.MAX_VALUE, so isToppingOverCapacity is false.
    return selectPizzaSizeGroupItem.value?.max_topping_capacity ?: Int.MAX_VALUE
}

/**
 * 判断当前已选配料是否超过模板容量
 */
fun ShoppingCarDishes.isToppingOverCapacity(): Boolean {
    // Each SelectedTopping entry counts once, whatever its portions or quantity; for example,
    // capacity 3 with 4 entries gives true.
    return getSelectedToppingCount() > getMaxToppingCapacity()
}

/**
 * 获取 needing 类型 extra_option 的参数
 */
fun ShoppingCarDishes.buildPizzaNeedingParams(): List<com.fensaren.data.order.model.confirm.ExtraParamsModel> {
    // Together with buildPizzaOptionParams this splits the selections: a template id whose type is
    // not found maps to null, which fails this filter and lands in the option params.
    return buildPizzaModifierParams({ it == "needing" })
}

/**
 * 获取非 needing 类型 extra_option 的参数
 */
fun ShoppingCarDishes.buildPizzaOptionParams(): List<com.fensaren.data.order.model.confirm.ExtraParamsModel> {
    return buildPizzaModifierParams({ it != "needing" })
}

private fun ShoppingCarDishes.buildPizzaModifierParams(typeFilter: (String?) -> Boolean): List<com.fensaren.data.order.model.confirm.ExtraParamsModel> {
    // A null selection map gives no parameters.
    val selectedModifiers = selectedPizzaModifiers ?: return emptyList()
    // Maps each extra option id, across all steps, to its type string; if an id appears twice,
    // associate keeps the last one.
    val typeMap = dish.pizza_builder_steps
        ?.flatMap { it.items ?: emptyList() }
        ?.filter { it.group_type == 2 && it.extra_option != null }
        ?.associate { it.extra_option!!.id to it.extra_option!!.type }
        ?: emptyMap()

    val groupedByTemplate = selectedModifiers
        .filterKeys { templateID -> typeFilter(typeMap[templateID]) }

    // Gives one ExtraParamsModel per selected template id, in map order, listing every value id
    // and pairing each one with its count converted by toInt.
    return groupedByTemplate.map { (templateID, extraValues) ->
        val options = extraValues.map { it.id }
        val quantity = extraValues.map {
            com.fensaren.data.order.model.confirm.ExtraParamsQuantityModel(
                it.id,
                it.count.value.toInt()
            )
        }
        com.fensaren.data.order.model.confirm.ExtraParamsModel(
            templateID,
            options,
            quantity
        )
    }
}

/**
 * 比萨模板商品参数显示名称
 */
fun buildPizzaModifierShowText(
    pizzaSizeName: String?,
    pizzaSizeId: String?,
    pizzaBuilderSteps: List<com.fensaren.data.dish.model.PizzaBuilderStep>?,
    selectedModifiers: Map<String, List<com.fensaren.data.dish.model.ExtraValue>>?,
    showNeedingPrice: Boolean
): String {
    // The size name comes first, then option names in step and item order, not in selection order.
    val parts = mutableListOf<String>()
    if (!pizzaSizeName.isNullOrBlank()) { parts.add(pizzaSizeName) }
    pizzaBuilderSteps?.forEach { step ->
        val itemList = step.items
        if (itemList != null) {
            itemList
                .filter { it.group_type == 2 && it.extra_option != null }
                .forEach { item ->
                    val options = item.extra_option ?: return@forEach
                    // Only extra options that have a selection entry under their own id add text.
                    val values = selectedModifiers?.get(options.id) ?: return@forEach
                    // Values with a count of 0 or less are left out of the text.
                    values.filter { it.count.value.toInt() > 0 }.forEach {
                        // The elvis operator binds tighter than the comparison, so this reads
                        // (count ?: 0) > 1; a count of 2 adds " ×2" and a count of 1 adds nothing.
                        val quantity = if (it.count.value?.toInt() ?: 0 > 1) " ×${it.count.value}" else ""
                        if (options.type == "needing" && showNeedingPrice) {
                            // 商品的价格, size的优先于普通的价格
                            val salePrice = it.size_prices?.find { so -> so.size_id == pizzaSizeId }?.sale_price ?: it.sale_price
                            // The price is shown only when it is positive, so a free needing value
                            // shows just its name.
                            val price = if (salePrice > 0) " (${PriceFormatter.formatWithSymbol(salePrice)})" else ""
                            parts.add("${it.name}${price}${quantity}")
                        } else {
                            parts.add("${it.name}${quantity}")
                        }
                    }
                }
        }
    }
    // An empty list joins to an empty string.
    return parts.joinToString("   /   ")
}

/**
 * Needing prices are shown unless the caller passes false.
 */
fun ShoppingCarDishes.getPizzaModifierShowText(showNeedingPrice: Boolean = true): String {
    return buildPizzaModifierShowText(
        selectPizzaSizeGroupItem.value?.name,
        selectPizzaSizeGroupItem.value?.size_id,
        dish.pizza_builder_steps,
        selectedPizzaModifiers,
        showNeedingPrice
    )
}

/**
 * 比萨配料 - 参数构建
 *
 * 每个已选配料的每个部位生成1条数量参数
 */
fun ShoppingCarDishes.buildPizzaToppingParams(): List<com.fensaren.data.order.model.confirm.ExtraParamsModel> {
    // Returns early on an empty selection, before the steps are read.
    if (selectedPizzaToppings.isEmpty()) return emptyList()

    val result = mutableListOf<com.fensaren.data.order.model.confirm.ExtraParamsModel>()
    // One counter is shared across all toppings and portions, so ids are unique for the whole
    // pizza: topping A on LEFT and RIGHT gets 1 and 2, and a next topping on WHOLE gets 3.
    var parentIdCounter = 1  // 从1开始计数

    // 获取所有可用的topping
    val pizzaBuilderSteps = dish.pizza_builder_steps ?: return emptyList()
    // Output order follows the order of steps and items, not the order of selection.
    pizzaBuilderSteps.forEach { step ->
            step.items
                ?.filter { it.group_type == 3 && it.topping != null }
                ?.forEach { item ->
                    val topping = item.topping!!
                    val toppingId = topping.id

                    // 查找该topping在selectedPizzaToppings中的所有选择
                    val selectedOfThisTopping = selectedPizzaToppings.filter { it.toppingId == toppingId }

                    if (selectedOfThisTopping.isNotEmpty()) {
                        val optionIds = mutableListOf<String>()
                        val qtyParams = mutableListOf<com.fensaren.data.order.model.confirm.ExtraParamsQuantityModel>()

                        selectedOfThisTopping.forEach { topping ->
                            val extraId = topping.extraValue?.id ?: return@forEach
                            optionIds.add(extraId)

                            // 为每个选择添加portion信息
                            topping.portions.forEach { portion ->
                                qtyParams.add(
                                    com.fensaren.data.order.model.confirm.ExtraParamsQuantityModel(
                                        extraId,
                                        topping.quantity,
                                        topping.levelId,
                                        portion.value,
                                        parentIdCounter
                                    )
                                )
                                parentIdCounter++
                            }
                        }

                        // A topping whose selections all lacked an extraValue adds no model;
                        // distinct drops repeated value ids while the quantity list keeps every
                        // portion entry.
                        if (optionIds.isNotEmpty()) {
                            result.add(
                                com.fensaren.data.order.model.confirm.ExtraParamsModel(
                                    toppingId,
                                    optionIds.distinct(),
                                    qtyParams
                                )
                            )
                        }
                    }
                }
        }

    return result
}

/**
 * 根据portion枚举获取显示文本
 */
fun PizzaPortion.getDisplayName(): String {
    // Any portion not listed here falls back to the enum constant's name.
    return when (this) {
        PizzaPortion.WHOLE -> "整个"
        PizzaPortion.LEFT -> "左边"
        PizzaPortion.RIGHT -> "右边"
        PizzaPortion.TOP_LEFT -> "左上"
        PizzaPortion.TOP_RIGHT -> "右上"
        PizzaPortion.BOTTOM_LEFT -> "左下"
        PizzaPortion.BOTTOM_RIGHT -> "右下"
        PizzaPortion.TOP_HALF -> "上半"
        PizzaPortion.BOTTOM_HALF -> "下半"
        else -> this.name
    }
}

/**
 * 获取已选配料列表，按第一个份量的排序值排序
 */
fun ShoppingCarDishes.getSelectedToppingsSorted(): List<SelectedTopping> {
    // The portion order depends on the pricing rule's portion_type, which is 0 when there is no
    // rule.
    val portionType = getPortionType()

    // sortedWith is stable, so entries with the same order keep their selection order, and a
    // topping with no portions sorts as order 0.
    return selectedPizzaToppings.sortedWith { t1, t2 ->
        val portion1 = t1.portions.firstOrNull()
        val portion2 = t2.portions.firstOrNull()

        // 获取排序值
        val order1 = portion1?.let { getPortionOrder(it, portionType) } ?: 0
        val order2 = portion2?.let { getPortionOrder(it, portionType) } ?: 0

        compareValues(order1, order2)
    }
}

/**
 * 获取已选配料的显示内容
 */
fun ShoppingCarDishes.getSelectedToppingsByPortion(): List<Pair<PizzaPortion, String>> {
    return selectedPizzaToppings.getSelectedToppingsByPortion(dish.template_pricing_rule)
}

/**
 * 获取比萨份量类型（portion_type）
 */
fun ShoppingCarDishes.getPortionType(): Int {
    return dish.template_pricing_rule?.portion_type ?: 0
}

/**
 * 获取已选配料的总数
 */
fun ShoppingCarDishes.getSelectedToppingCount(): Int {
    // Counts entries, not quantities or portions.
    return selectedPizzaToppings.size
}

/**
 * 按份量分组配料名称，并按份量顺序排序
 */
fun List<SelectedTopping>.getSelectedToppingsByPortion(
    pricingRule: TemplatePricingRule?,
): List<Pair<PizzaPortion, String>> {
    val portionType = pricingRule?.portion_type ?: 0
    // Holds the id of the default quantity level; a level label is added only for levels other
    // than this one.
    val defaultPosition = pricingRule?.topping_quantity_options?.firstOrNull { it.is_default == true }?.id
    val result = mutableMapOf<PizzaPortion, MutableSet<String>>()
    this.forEach { topping ->
        val name = topping.extraValue?.name ?: return@forEach
        // With no default, a null levelId equals the null default and gets no label; a level id
        // that matches no option also leaves the bare name.
        val levelName = if (topping.levelId != defaultPosition) {
            topping.levelId?.let { id ->
                pricingRule?.topping_quantity_options?.firstOrNull { it.id == id }?.name
            }
        } else { null }
        val text = if (levelName != null) "$name ($levelName)" else name
        // Uses the merged portion of the set, falls back to the first portion, and skips a topping
        // that has no portions.
        val portion = mergePortions(topping.portions.toSet()) ?: topping.portions.firstOrNull() ?: return@forEach
        // The set drops identical text within one portion, for example the same topping selected
        // twice on the same side.
        result.getOrPut(portion) { mutableSetOf() }.add(text)
    }
    // Gives one pair per portion, with names joined by " / " and sorted by getPortionOrder for the
    // rule's portion_type.
    return result
        .map { (portion, names) -> portion to names.joinToString(" / ") }
        .sortedBy { (portion, _) -> getPortionOrder(portion, portionType) }
}
