/*
 * Extension helpers that shape combo group products for display and for the cart. A product with
 * product_type 3 counts as a pizza. In a group whose group_type is 1, pizzas that share a
 * pizzaSpuKey are variants of one item: getUniqueTileProducts shows one tile per key,
 * getPizzaVariantSizeKeys lists the sizes of that key, and resolvePizzaForSize maps a chosen size
 * back to the matching variant. Other helpers decide whether a product can be picked directly,
 * format price differences, and turn a selection into a cart entry.
 */
package app.dish.combo

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.fensaren.data.dish.model.DishComboModel
import com.fensaren.data.dish.model.DishComboProductModel
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.phone_common.order.model.SelectedComboProduct
import com.fensaren.phone_common.order.model.SelectedTopping
import com.fensaren.phone_common.order.model.ShoppingCarDishes
import com.fensaren.project_common.utils.PriceFormatter
import dish.extensions.availableAddOns
import dish.extensions.canSatisfyChooseLimits
import dish.extensions.initPizzaDefaultExtras

// ── 类型判断 ──────────────────────────────────────────────────────

internal val DishComboProductModel.isPizza: Boolean get() = product_type == 3

// ── 步骤项判断 ───────────────────────────────────────────────────

internal val DishComboProductModel.hasSizeGroupItems: Boolean
    get() = pizza_builder_steps?.any { step ->
        step.items?.any { it.group_type == 3 } == true
    } == true

// ── 披萨变体 ────────────────────────────────────────────────────────

internal val DishComboProductModel.pizzaSpuKey: String get() = spu_id?.ifBlank { null } ?: id

/**
 * A pizza with a blank spu_id is keyed by its id, so it usually matches only itself.
 */
internal fun DishComboModel.pizzaVariantsOf(spuKey: String): List<DishComboProductModel> =
    products.orEmpty().filter { it.isPizza && it.pizzaSpuKey == spuKey }

/**
 * A non-blank size_id wins; otherwise the sku_id is searched in every builder step's size group,
 * and the first matching size's size_id is used. The result is null if neither yields a value.
 */
internal val DishComboProductModel.pizzaSize: String?
    get() = size_id?.ifBlank { null }
        ?: sku_id?.ifBlank { null }?.let { skuId ->
            pizza_builder_steps?.flatMap { it.items.orEmpty() }
                ?.firstNotNullOfOrNull { item ->
                    item.size_group?.sizes?.firstOrNull { it.sku?.id == skuId }?.size_id?.ifBlank { null }
                }
        }

/** 同套餐内是否有多个同 SPU 变体 */
internal fun DishComboProductModel.hasPizzaMultipleVariants(dishComboModel: DishComboModel): Boolean {
    // Only group_type 1 merges variants, so every other group reports false.
    if (dishComboModel.group_type != 1 || !isPizza) return false
    return dishComboModel.pizzaVariantsOf(pizzaSpuKey).size > 1
}

internal fun DishComboProductModel.displayPizzaName(dishComboModel: DishComboModel): String {
    if (!isPizza) return name
    val option = spec?.name?.ifBlank { null }?.let { "($it)" }
    return when {
        hasPizzaMultipleVariants(dishComboModel) -> {
            // Several variants share one tile, so a spec suffix such as "(L)" is removed: "Veggie
            // (L)" becomes "Veggie". If removing it leaves nothing, the full name is kept.
            if (option != null && name.endsWith(option)) {
                name.removeSuffix(option).trim().ifEmpty { name }
            } else {
                name
            }
        }
        // A single variant shows its spec: "Veggie" with spec "L" becomes "Veggie(L)".
        option != null && !name.endsWith(option) -> "$name$option"
        else -> name
    }
}

/**
 * Products outside a merging group keep their own id as the key.
 */
internal fun DishComboProductModel.groupKeyOf(group: DishComboModel): String =
    if (group.group_type != 1 || !isPizza) id else pizzaSpuKey

/** 去重同 SPU 变体，只保留一份 */
internal fun DishComboModel.getUniqueTileProducts(): List<DishComboProductModel> {
    val all = products.orEmpty()
    if (group_type != 1) return all
    val result = mutableListOf<DishComboProductModel>()
    val seen = mutableSetOf<String>()
    all.forEach { product ->
        if (!product.isPizza) { result.add(product); return@forEach }
        // Set.add returns false for a repeated key, so the first variant in product order stands
        // for the whole SPU.
        if (seen.add(product.pizzaSpuKey)) result.add(product)
    }
    return result
}

/** 获取所有同 SPU 变体的 sizeKey（去重） */
internal fun DishComboProductModel.getPizzaVariantSizeKeys(dishComboModel: DishComboModel): List<String?> {
    if (dishComboModel.group_type != 1 || !isPizza) {
        return listOf(pizzaSize)
    }
    // Variants without a size are dropped, and duplicate sizes are collapsed in first-seen order.
    return dishComboModel.pizzaVariantsOf(pizzaSpuKey)
        .mapNotNull { it.pizzaSize }
        .distinct()
}

internal fun DishComboProductModel.resolvePizzaForSize(
    dishComboModel: DishComboModel,
    sizeKey: String?,
): DishComboProductModel {
    // If no variant has that size, the current product is returned unchanged.
    if (dishComboModel.group_type != 1 || !isPizza || sizeKey.isNullOrBlank()) return this
    return dishComboModel.pizzaVariantsOf(pizzaSpuKey)
        .firstOrNull { it.pizzaSize == sizeKey }
        ?: this
}

/** The sizes offered by this pizza's variants in the group, blanks left out. */
internal fun DishComboProductModel.collectSizeIds(group: DishComboModel): List<String> =
    getPizzaVariantSizeKeys(group).filterNotNull()

/** The group's variant of this pizza with the given size (this product when there is none). */
internal fun DishComboProductModel.findBySize(group: DishComboModel, sizeId: String?): DishComboProductModel =
    resolvePizzaForSize(group, sizeId)

@JvmName("isPizzaProduct")
internal fun DishComboProductModel.isPizza(): Boolean = isPizza

/** A product can be picked while it is in stock. */
internal val DishComboProductModel.isSelectable: Boolean get() = stock_status == "in_stock"

// ── 组是否可选 ──────────────────────────────────────────────────

internal fun DishComboProductModel.canSelectCombo(group: DishComboModel): Boolean {
    // Checks run in order, and any failure returns false; only a group with group_type 0 can
    // return true.
    if (group.group_type == 1) return false
    if (stock_status != "in_stock") return false
    if (isPizza) {
        // Pizzas that have a size group step or have unmet extra minimums cannot be picked without
        // customization.
        if (hasSizeGroupItems) return false
        if (!hasAvailableExtras()) return false
    } else if (!canSatisfyChooseLimits()) {
        return false
    }
    return group.group_type == 0
}

// ── 价格差值格式化 ──────────────────────────────────────────────

internal fun Long.formatComboPriceDelta(): String = when {
    // A negative value is formatted by its magnitude with a leading minus sign; zero gives an
    // empty string.
    this > 0 -> "+${PriceFormatter.formatWithSymbol(this)}"
    this < 0 -> "-${PriceFormatter.formatWithSymbol(-this)}"
    else -> ""
}

// 所有可用 extra 的默认选中数都满足最小选择数。
internal fun DishComboProductModel.hasAvailableExtras(): Boolean {
    // Only group_type 2 items that have an extra_option are used. Extras with null values are
    // kept, but extras whose values are all out of stock are skipped.
    val extras = pizza_builder_steps
        ?.flatMap { it.items.orEmpty() }
        ?.filter { it.group_type == 2 && it.extra_option != null }
        ?.map { it.extra_option!! }
        ?.filter { extra ->
            extra.values?.any { it.stock_status == "in_stock" } != false
        }
        .orEmpty()

    // The result is true when no extras remain. For example, an extra with min_choose 2 and only
    // one in-stock default fails.
    return extras.isEmpty() || extras.all { extra ->
        val defaultCount = extra.values?.count {
            it.is_default == true && it.stock_status == "in_stock"
        } ?: 0
        defaultCount >= extra.choose_limit.min_choose
    }
}

// ── 是否需要定制 ────────────────────────────────────────────────

internal fun DishComboProductModel.needsCustomization(): Boolean =
    isPizza || availableAddOns().isNotEmpty()

// ── 转换为购物车条目 ──────────────────────────────────────────────

internal fun DishComboProductModel.toDishesModel() = DishesModel(
    id = spu_id?.ifBlank { null } ?: id,
    name = name,
    product_type = product_type ?: 3,
    pizza_builder_steps = pizza_builder_steps,
    template_pricing_rule = template_pricing_rule,
)

/**
 * Toppings are rebuilt with portions as a new list and extraValue made through copy(), whose count
 * is set from the source or defaults to 1. Modifiers are passed through as they are.
 */
internal fun SelectedComboProduct.toShoppingCarDishes() =
    ShoppingCarDishes(
        product.toDishesModel(),
        null,
        null,
        null,
        selectPizzaSizeGroupItem = mutableStateOf(pizzaSizeItem),
        selectedPizzaToppings = mutableStateListOf<SelectedTopping>().also { list ->
            list.addAll(selectedPizzaToppings.map { topping ->
                    topping.copy(
                        portions = topping.portions.toList(),
                        extraValue = topping.extraValue?.copy()?.also { ev ->
                            ev.count.value = topping.extraValue?.count?.value ?: 1
                        },
                    )
                })
        },
        selectedPizzaModifiers = selectedPizzaModifiers,
    )

/**
 * Sets the live modifier selection of a pizza editor back to the dish's default values (their
 * counts were reset to 1 beforehand).
 */
internal fun syncExtraCounts(dish: DishesModel, selected: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>) {
    selected.clear()
    dish.initPizzaDefaultExtras(selected)
}
