/*
 * Prices single dishes, combos and shopping-cart entries as Long amounts, builds price display
 * text, and seeds default add-on selections into Compose snapshot maps. Both dish price functions
 * turn the chosen SKU into an index with getSkuIndex and pass it to extraValuePrice, which picks a
 * per-SKU add-on price when the modifier enables multi-pricing. Cart totals send combo entries
 * back through calculatePriceWithCombo. When PriceFormatter.decimalPlaces is not positive, totals
 * drop their last two digits. The default-selection helpers write into a caller-owned
 * SnapshotStateMap keyed by modifier id, and each write replaces the list already stored under
 * that id.
 */
package dish.extensions

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.fensaren.data.dish.model.DishComboModel
import com.fensaren.data.dish.model.DishComboProductModel
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.data.dish.model.SkuModel
import com.fensaren.phone_common.order.model.SelectedComboProduct
import com.fensaren.phone_common.order.model.ShoppingCarDishes
import com.fensaren.project_common.utils.PriceFormatter
import kotlin.math.abs
import ext.isTrue

//计算菜品总价格 这只是一个单独的菜品 不涉及多选和价格范围显示
fun DishesModel.calculatePrice(
    sku: SkuModel?,
    extras: List<ExtraValue>?,
    extrasNeeding: Map<String, List<ExtraValue>>?,
): Long {
    // The base price falls back from the chosen SKU to the first SKU, then to 0; getSkuIndex(null)
    // also gives 0, so a missing SKU prices both the base and the add-ons at the first SKU.
    var price = sku?.sale_price ?: sku_list?.firstOrNull()?.sale_price ?: 0L
    val skuIdx = getSkuIndex(sku)
    var extraPrice = 0L
    // Optional extras get no modifier here, so they are priced at their plain sale_price (times
    // count) and never per SKU.
    extras?.forEach { value ->
        extraPrice += value.extraValuePrice(skuIdx)
    }
    var extraNeedingPrice = 0L
    extrasNeeding?.forEach { (modifierId, values) ->
        values.forEach { value ->
            val modifier = extra_needing_list?.firstOrNull { it.id == modifierId }
            // When no entry in extra_needing_list matches modifierId, the modifier is null and the
            // value's plain sale_price is used.
            extraNeedingPrice += value.extraValuePrice(skuIdx, modifier)
        }
    }
    price += extraPrice + extraNeedingPrice

    return if (PriceFormatter.decimalPlaces > 0) {
        price
    } else {
        // Integer division drops the last two digits, e.g. 1299 / 100 * 100 = 1200.
        price / 100 * 100
    }
}

fun DishesModel.calculatePriceWithCombo(
    sku: SkuModel?,
    extras: List<ExtraValue>? = null,
    extrasNeeding: Map<String, List<ExtraValue>>? = null,
    comboProducts: List<SelectedComboProduct>? = null,
): Long {
    var price = 0L
    // COMBO 类型：用 combo_price 作为基础价格，再加上各子产品的 price_diff 和所选加料的价格
    if (isCombo()) {
        // Example: combo_price 2000, one product with price_diff 300 and quantity 2, plus an
        // add-on of 150 with count 1, gives 2000 + 600 + 300 = 2900. Add-ons are priced at SKU
        // index 0.
        price = combo_price?.sale_price ?: 0L
        comboProducts?.forEach { selected ->
            // 加上子产品自身的 price_diff
            price += selected.product.priceDiff() * selected.quantity
            // 加上所选加料的价格
            selected.selectedNeeds?.forEach { (modifierId, values) ->
                values.forEach { value ->
                    val modifier = selected.product.availableAddOns().firstOrNull { it.id == modifierId }
                    price += value.extraValuePrice(0, modifier) * selected.quantity
                }
            }
        }
    } else {
        // Unlike calculatePrice, a null sku starts the price at 0 and does not fall back to the
        // first SKU.
        price = sku?.sale_price ?: 0L
    }
    // The extras below are summed for combos too, but the check further down keeps them out of a
    // combo's result.
    val skuIdx = if (!isCombo()) getSkuIndex(sku) else 0
    var extraPrice = 0L
    extras?.forEach { value ->
        extraPrice += value.extraValuePrice(skuIdx)
    }
    var extraNeedingPrice = 0L
    extrasNeeding?.forEach { (modifierId, values) ->
        values.forEach { value ->
            val modifier = extra_needing_list?.firstOrNull { it.id == modifierId }
            extraNeedingPrice += value.extraValuePrice(skuIdx, modifier)
        }
    }

    if (!isCombo()) {
        price += extraPrice + extraNeedingPrice
    }

    return if (PriceFormatter.decimalPlaces > 0) {
        price
    } else {
        price / 100 * 100
    }
}

//购物车中 多个菜品总和
fun List<ShoppingCarDishes>.totalPrice(): Long = sumOf { product ->
    product.totalPrice()
}

//购物车中 单个菜品总和
fun ShoppingCarDishes.totalPrice(): Long =
    (if (dish.isCombo()) {
        // A combo entry is priced again from its dish and selected products, so the stored
        // price.value and weight play no part.
        dish.calculatePriceWithCombo(
            null, null, null, selectedComboProducts,
        )
    } else {
        // The unit price is price.value times weight (1.0 when null), cut toward zero by toLong,
        // then multiplied by quantity; e.g. 1250 × 0.5 = 625, which becomes 600 when decimalPlaces
        // is 0.
        val unitPrice = if (PriceFormatter.decimalPlaces > 0) {
            (price.value * (weight ?: 1.0)).toLong()
        } else {
            (price.value * (weight ?: 1.0)).toLong() / 100 * 100
        }
        unitPrice
    }) * quantity.value.toLong()

/**
 * 菜品总数
 */
fun List<ShoppingCarDishes>.totalQuantity(): Int = sumOf {
    // Each entry adds its quantity, truncated to Int, whether or not it is weighed.
    it.quantity.value.toInt()
}

fun List<ShoppingCarDishes>.totalCount(): Int = totalQuantity()

/**
 * 计算多规格菜品价格显示
 *
 * @return 价格显示
 */
fun DishesModel.priceDisplayText(): String {
    // An empty list shows the literal "0" without going through the formatter.
    return if (sale_price_display.isNotEmpty()) {
        if (sale_price_display.size > 1) {
            // With several display prices the lowest one is shown with "+", e.g. [1500, 990] shows
            // the formatted 990 followed by "+".
            sale_price_display.minOrNull().let { salePriceDisplay ->
                "%s+".format(PriceFormatter.formatAmount(salePriceDisplay ?: 0))
            }
        } else {
            sale_price_display.getOrNull(0).let { salePriceDisplay ->
                PriceFormatter.formatAmount(salePriceDisplay ?: 0)
            }
        }
    } else {
        "0"
    }
}

fun DishesModel.priceDisplayWithUnit(): String {
    var priceText = priceDisplayText()
    if (is_weight_dishes) {
        // Weighed dishes show a per-unit price, such as the price text, then "/", then
        // weight_unit.
        priceText = "$priceText/$weight_unit"
    }
    return priceText
}

fun DishesModel.getSkuIndex(selected: SkuModel?): Int {
    val mSkuList = sku_list
    var index = 0
    if (selected != null && !mSkuList.isNullOrEmpty()) {
        // An SKU whose id is not in sku_list falls back to index 0, the same as no selection.
        val foundIndex = mSkuList.indexOfFirst { it.id == selected.id }
        index = if (foundIndex >= 0) foundIndex else 0
    }
    return index
}

fun ExtraModel.availableValues(): List<ExtraValue> =
    values?.filter { it.stock_status != "delisted" } ?: emptyList()

// 默认选中有货且 is_default=true 的项
fun ExtraModel.initDefaultExtras(selectedExtras: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>) {
    // A value must be "in_stock" and have is_default set to true; if none qualify, any existing
    // entry for this id is left as it is.
    val defaultValues = (values?.filter { it.stock_status == "in_stock" } ?: emptyList()).filter { it.is_default == true }
    if (defaultValues.isNotEmpty()) {
        selectedExtras[id] = mutableStateListOf<ExtraValue>().apply {
            addAll(defaultValues)
        }
    }
}

// 默认选中 is_default=true 的项（比萨 Pizza Builder 的步骤）
fun DishesModel.initPizzaDefaultExtras(selectedExtras: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>) {
    pizza_builder_steps?.forEach { step ->
        step.items?.forEach { item ->
            val extra = item.extra_option
            // Only items with group_type 2 that carry an extra_option get defaults.
            if (item.group_type == 2 && extra != null) {
                extra.initDefaultExtras(selectedExtras)
            }
        }
    }
}

// 对列表中每个模块默认选中有货且 is_default=true 的项
fun List<ExtraModel>.initDefaultExtrasForList(selectedExtras: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>) {
    forEach { modifier ->
        modifier.initDefaultExtras(selectedExtras)
    }
}

/**
 * 多规格
 */
fun ExtraValue.extraValuePrice(
    skuIndex: Int,
    modifier: ExtraModel? = null,
    isPizza: Boolean = false,
): Long {

    var price = sale_price
    // Per-SKU pricing needs a modifier with enable_multi_price set; an index past the list's end
    // takes the last entry, e.g. list [100, 150] with index 3 gives 150.
    if (modifier?.enable_multi_price.isTrue()) {
        val listPrice = sale_price_list
        if (!listPrice.isNullOrEmpty()) {
            price = if (listPrice.size > skuIndex) {
                listPrice[skuIndex]
            } else {
                listPrice.last()
            }
        }
    }
    // isPizza 为 true 时不按数量累乘
    return if (count.value.toInt() > 1 && !isPizza) {
        // Example: price 50 with count 3 gives 150, but with isPizza the price stays 50.
        price * count.value.toLong()
    } else price
}

/**
 * 配料加价
 */
fun ExtraValue.sizePrice(sizeId: String?): Long {
    // Returns the first size_prices entry whose size_id equals sizeId, otherwise the value's own
    // sale_price.
    val sizePrice = size_prices?.firstOrNull { it.size_id == sizeId }
    return sizePrice?.sale_price ?: sale_price
}

// 统计已选中的该菜品数量（key 中 "_" 之前的部分为菜品 id）
fun DishesModel.countSelectedDishes(selectedDishes: SnapshotStateMap<String, ShoppingCarDishes>): Int {
    return selectedDishes.filterKeys {
        // The dish id is the part of the key before the first "_", so key "12_a_b" counts toward
        // dish "12".
        val key = if (it.indexOf("_") != -1) {
            it.substring(0, it.indexOf("_"))
        } else {
            it
        }
        key == id
    }.values.sumOf { it.quantity.value.toInt() }
}

// 判断是否是 COMBO 类型菜品
fun DishesModel.isCombo(): Boolean = product_type == 2

fun DishesModel.isBundleProduct(): Boolean = product_type == 3

// The same two checks as properties: a pizza is the bundle (pizza builder) product type
val DishesModel.isCombo: Boolean
    /**
     * The property and the isCombo() function would compile to the same JVM method signature, so
     * the getter gets its own JVM name.
     */
    @JvmName("isComboType") get() = isCombo()

val DishesModel.isPizza: Boolean get() = isBundleProduct()

// 判断 COMBO 子产品的可选加料是否满足 min_choose（仅统计有货的默认勾选项）
fun DishComboProductModel.canSatisfyChooseLimits(): Boolean = availableAddOns()
    .filter { modifier -> modifier.values?.any { it.stock_status == "in_stock" } ?: true }
    .all { modifier ->
        val defaultCount = modifier.values?.count { it.is_default.isTrue() && it.stock_status == "in_stock" } ?: 0
        // Modifiers that have values but none in stock are skipped; a modifier with a null values
        // list is kept and counts 0 defaults.
        defaultCount >= modifier.choose_limit.min_choose
    }

// 判断是否是必选
fun ExtraModel.isRequired() = choose_limit.min_choose > 0

// 判断 COMBO 选择数量是否满足最低要求（0 表示不限制）
fun DishComboModel.isSelectionCountValid(selectedCount: Int): Boolean {
    val min = min_select_count ?: 0
    // A null or non-positive minimum accepts any count, including 0.
    return min <= 0 || selectedCount >= min
}

// 返回 COMBO 子产品列表（过滤下架）
fun DishComboModel.availableProducts(): List<DishComboProductModel> =
    products?.filter { it.stock_status != "delisted" } ?: emptyList()

// COMBO 限定选择数量时，判断是否是 固定选择（min == max）vs 可扩充
fun DishComboModel.isFixedCount(): Boolean {
    // Group type 0 is treated as fixed whatever its min and max counts are.
    return if (group_type == 0) {
        true
    } else {
        max_select_count == min_select_count
    }
}

// 返回 COMBO 允许的最大可选产品数量
fun DishComboModel.getSelectableCount(): Int {
    return if (group_type == 0) {
        // A fixed group's limit is the sum of its products' quantities; delisted products are
        // counted too, since products is not filtered here.
        var total = 0
        products?.forEach { product ->
            total += product.quantity
        }
        total
    } else {
        // A null max_select_count gives 0, which makes isCountLimited false.
        max_select_count ?: 0
    }
}

// COMBO 组是否有数量上限（显示 已选/上限）
fun DishComboModel.isCountLimited(): Boolean = getSelectableCount() > 0

// 套餐是否有可自选的组（非全部固定），这种套餐先进入选择页
fun DishesModel.isUnfixedCombo(): Boolean = combo_group_list.orEmpty().any { it.group_type != 0 }

// 返回子产品可用的 add-ons（过滤下架的 add-on 和值）
fun DishComboProductModel.availableAddOns(): List<ExtraModel> =
    modifier_add_ons_list
        ?.filter { it.stock_status != "delisted" }
        ?.filter { modifier -> modifier.values?.any { it.stock_status != "delisted" } ?: true }
        ?: emptyList()

fun DishesModel.getAllExtras(): List<ExtraModel> {
    // 优先使用 modifier_add_ons_list
    if (!modifier_add_ons_list.isNullOrEmpty()) {
        // This list is returned as it is, so getNeedingExtras and getOptionExtras rely on each
        // item's own type field here.
        return modifier_add_ons_list!!
    }
    // 否则合并 extra_option_list 与 extra_needing_list，并标记 type
    if (!extra_option_list.isNullOrEmpty() || !extra_needing_list.isNullOrEmpty()) {
        val list = ArrayList<ExtraModel>()
        // Copies are tagged "option" or "needing", and option extras come before needing extras.
        extra_option_list?.let { list.addAll(it.map { e -> e.copy(type = "option") }) }
        extra_needing_list?.let { list.addAll(it.map { e -> e.copy(type = "needing") }) }
        return list
    }
    return emptyList()
}

fun DishesModel.getNeedingExtras(): List<ExtraModel> =
    getAllExtras().filter { it.type == "needing" }

fun DishesModel.getOptionExtras(): List<ExtraModel> =
    getAllExtras().filter { it.type == "option" }

// COMBO 子产品价格差：product.price_diff 直接计入总价
fun DishComboProductModel.priceDiff(): Long = price_diff ?: 0

// 格式化产品价格差显示；若 price_diff 为 0 则返回空字符串
fun DishComboProductModel.formatPriceDiff(): String {
    val diff = priceDiff()
    // A zero difference shows nothing; a negative one shows "-" and the formatted absolute value,
    // e.g. -200 shows "-" and the formatted 200.
    if (diff == 0L) return ""
    val prefix = if (diff > 0) "+" else "-"
    return prefix + PriceFormatter.formatWithSymbol(abs(diff))
}

// The place-order view model's call forms of the helpers above
fun DishesModel.availableValues(): List<ExtraModel> = getAllExtras()

/**
 * The SKU price with no add-ons still goes through the rounding in calculatePrice.
 */
fun DishesModel.calculateSkuPrice(sku: SkuModel?): Long = calculatePrice(sku, null, null)

/**
 * The JVM name keeps this top-level function apart from the extension of the same name, since both
 * compile to the same static signature.
 */
@JvmName("initPizzaDefaultExtrasOf")
fun initPizzaDefaultExtras(dish: DishesModel, selectedExtras: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>) =
    dish.initPizzaDefaultExtras(selectedExtras)

@JvmName("initDefaultExtrasForListOf")
fun initDefaultExtrasForList(extras: List<ExtraModel>, selectedExtras: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>) =
    extras.initDefaultExtrasForList(selectedExtras)

@JvmName("extraValuePriceOf")
fun extraValuePrice(value: ExtraValue, skuIndex: Int, modifier: ExtraModel? = null, isPizza: Boolean = false): Long =
    value.extraValuePrice(skuIndex, modifier, isPizza)

/** The combo selector's name for a product's add-on choices. */
fun DishComboProductModel.customOptions(): List<ExtraModel> = availableAddOns()
