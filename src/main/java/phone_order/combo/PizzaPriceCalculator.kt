/*
 * Prices one pizza cart line from the selected size's sale price, the chosen modifiers and a
 * topping charge shaped by the dish's template pricing rule. calculatePizzaPrice drives the flow:
 * buildToppingEntries turns each selected topping into one entry per portion with its level and
 * portion multipliers, applyPortionPricing folds entries that cover every half or quarter into one
 * whole-pizza entry, selectFreeToppings picks which unit keys are free, and calcToppingTotal
 * totals what is left. Combo pizza slots reuse the same pipeline by wrapping their data in a
 * ShoppingCarDishes. The class has no fields, so every result depends only on the arguments and
 * the currency settings read from PriceFormatter.
 */
package phone_order.combo

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import app.dish.combo.toDishesModel
import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.data.dish.model.DishComboProductModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.data.dish.model.PizzaSizeGroupItem
import com.fensaren.data.dish.model.TemplatePricingRule
import com.fensaren.data.dish.model.ToppingQuantityOptionModel
import com.fensaren.data.order.model.PizzaPortion
import com.fensaren.data.order.model.getPortionOrder
import com.fensaren.phone_common.order.model.SelectedTopping
import com.fensaren.phone_common.order.model.ShoppingCarDishes
import com.fensaren.phone_order.place_order.model.PizzaPriceResult
import com.fensaren.phone_order.place_order.model.ToppingPriceEntry
import com.fensaren.project_common.utils.PriceFormatter
import dish.extensions.priceDiff
import dish.extensions.sizePrice
import fee.calc.FeeCalculator
import java.math.BigDecimal

/**
 * Has no fields, so one instance can serve any number of cart lines and calls can come in any
 * order.
 */
class PizzaPriceCalculator {

    /**
     * Compute the topping-section total. With pricing mode 2 the entries are grouped by portion and
     * the most expensive portion group counts; otherwise all rounded entry prices are summed.
     */
    fun calcToppingTotal(entries: List<ToppingPriceEntry>, mode: Int): Long =
        when (mode) {
            // Example in mode 2: LEFT entries of 150 and 100 and a RIGHT entry of 200 give groups
            // of 250 and 200, so the total is 250. An empty list gives 0.
            2 -> entries.groupBy { it.portion }
                .values.maxOfOrNull { group -> group.sumOf { it.roundedPrice() } } ?: 0L
            else -> entries.sumOf { it.roundedPrice() }
        }

    /**
     * Returns the unit keys of the toppings that are free. The list is empty unless the dish has a
     * pricing rule with free toppings turned on and a positive free count.
     */
    fun freeToppingEntries(
        dishes: ShoppingCarDishes,
        priceEntries: List<ToppingPriceEntry>
    ): List<Pair<String, String>> {
        val rule = dishes.dish.template_pricing_rule ?: return emptyList()
        if (rule.enable_free_toppings != true) return emptyList()

        val freeCount = rule.free_toppings_count
        if (freeCount == null || freeCount <= 0) return emptyList()

        val applyMode = rule.free_toppings_apply_mode ?: 0
        // Outside pricing mode 2 a unit's portion entries are summed when ranking. In mode 2 only
        // its dearest entry counts, which matches how sumSelectedToppingPrices totals the free
        // units.
        val aggregateSamePortion =
            (rule.portion_pricing_mode ?: 0) != 2

        return selectFreeToppings(priceEntries, freeCount, applyMode, aggregateSamePortion)
    }

    /**
     * Sale price of the selected size's SKU, 0 if there is none.
     */
    fun getSelectedSizePrice(dishes: ShoppingCarDishes): Long {
        // With no size selected, or a size without a SKU, the base price is 0. Topping and
        // modifier prices are still computed on top of it.
        val selectedItem = dishes.selectPizzaSizeGroupItem.value ?: return 0L
        val sku = selectedItem.sku ?: return 0L
        return sku.sale_price
    }

    /** Adds the difference between the computed total price and the base price to [currentPrice]. */
    fun addPriceDelta(currentPrice: Long, priceResult: PizzaPriceResult): Long {
        // Adds the modifiers plus the paid toppings, because totalPrice minus basePrice is exactly
        // that sum. Example: current 1000, total 1500, base 1200 gives 1300.
        return currentPrice + priceResult.totalPrice - priceResult.basePrice
    }

    // ==================== Combo pizza topping price ====================

    /** Combo pizza-slot selection total: base price of the product plus its topping price. */
    fun comboTotalPrice(
        product: DishComboProductModel,
        selectedSizeItem: PizzaSizeGroupItem?,
        modifiers: Map<String, List<ExtraValue>>?,
        toppings: List<SelectedTopping>
    ): Long =
        product.priceDiff() + calcComboToppingPrice(product, selectedSizeItem, modifiers, toppings)

    /**
     * Combo pizza-slot topping price — same pipeline as normal pizza. Reuses
     * calculatePizzaPrice on a ShoppingCarDishes synthesized from combo data; each topping is copied
     * (portions list + copied extraValue).
     */
    fun calcComboToppingPrice(
        product: DishComboProductModel,
        selectedSizeItem: PizzaSizeGroupItem?,
        modifiers: Map<String, List<ExtraValue>>?,
        toppings: List<SelectedTopping>
    ): Long {
        // The combo product is turned into a dish model so that its pricing rule and pizza builder
        // steps feed the normal pipeline.
        val template = product.toDishesModel()
        val sizeState = mutableStateOf(selectedSizeItem)
        val toppingsList = mutableStateListOf<SelectedTopping>()
        // Each topping is rebuilt with its own portions list and a copied extraValue, so the
        // caller's selections are not the objects handed to the calculation.
        for (st in toppings) {
            val portions = st.portions.toList()
            // Sets the copied value's count to the source value's count, or to 1 when the source
            // has none.
            val extra = st.extraValue?.copy()?.also { it.count.value = st.extraValue?.count?.value ?: 1 }
            toppingsList.add(st.copy(portions = portions, extraValue = extra))
        }
        // Only the dish, size state, toppings and modifiers are filled in. These, together with
        // the dish's pricing rule, are all that calculatePizzaPrice reads.
        val calc = ShoppingCarDishes(
            template,
            null,
            null,
            null,
            selectPizzaSizeGroupItem = sizeState,
            selectedPizzaToppings = toppingsList,
            selectedPizzaModifiers = modifiers
        )
        val result = calculatePizzaPrice(calc)
        // Removing the base leaves modifiers plus paid toppings, so any combo modifiers are
        // counted here as well as the toppings.
        return result.totalPrice - result.basePrice
    }

    // ==================== Core calculation ====================

    /**
     * Calculate pizza price — returns PizzaPriceResult (with breakdown)
     */
    fun calculatePizzaPrice(shopCartModel: ShoppingCarDishes): PizzaPriceResult {
        val basePrice = getSelectedSizePrice(shopCartModel)
        val modifierExtra = sumPizzaModifierPrices(shopCartModel)
        val priceEntries = buildToppingEntries(shopCartModel)
        val freeEntries = freeToppingEntries(shopCartModel, priceEntries)
        val freeSet = freeEntries.toSet()
        val mode = shopCartModel.dish.template_pricing_rule?.portion_pricing_mode
            ?: 0
        // Example: entries A at 300 and B at 200 with one free topping, cheapest first. B's key is
        // free, so paid is 300, raw is 500, display is 200 and total is base plus modifiers plus
        // 300.
        val paidEntries = priceEntries.filterNot { freeSet.contains(it.unitKey()) }
        // Despite its name, this value is the total of the non-free entries, and it is the topping
        // amount that goes into totalPrice.
        val freeDeduction = calcToppingTotal(paidEntries, mode)
        val freeToppingRaw = calcToppingTotal(priceEntries, mode)
        // Totals only the free units, so the free toppings can be shown with their own worth.
        val freeToppingDisplayPrice = sumSelectedToppingPrices(priceEntries, freeSet, mode)
        val totalPrice = basePrice + modifierExtra + freeDeduction
        return PizzaPriceResult(
            basePrice = basePrice,
            modifierPrice = modifierExtra,
            toppingPriceBeforeFree = freeToppingRaw,
            freeToppingPrice = freeToppingDisplayPrice,
            toppingPriceAfterFree = freeDeduction,
            totalPrice = totalPrice,
            toppingEntries = priceEntries,
            freeUnitKeys = freeEntries
        )
    }

    /**
     * Calculate price for a single topping over the given portions.
     *
     * An empty [portions] list falls back to every portion of the rule's portion type. Unless the
     * portion pricing mode is 2, a selection covering all halves or all quarters of the pizza is
     * priced once as the whole pizza; otherwise each selected portion is priced with its own portion
     * multiplier. A null [toppingQuantityId] falls back to the default topping quantity option.
     */
    fun calcPortionsPrice(
        absolutePrice: Long,
        portions: List<PizzaPortion>,
        toppingQuantityId: String?,
        pricingRule: TemplatePricingRule?
    ): Long {
        val portionType = pricingRule?.portion_type ?: 0
        val pricingMode = pricingRule?.portion_pricing_mode ?: 0
        // An empty selection falls back to every portion of the portion type.
        val selected = portions.ifEmpty { portionsForType(portionType) }
        // An explicit level wins. Otherwise the option flagged as default is used, and with
        // neither the multiplier falls back to 1.
        val levelId = toppingQuantityId
            ?: pricingRule?.topping_quantity_options?.firstOrNull { it.is_default == true }?.id
        var multiplier = multiplierForLevel(levelId, pricingRule?.topping_quantity_options)

        // Rounding follows the current currency, so each rounded amount below lands in that
        // currency's smallest unit.
        val roundingSetting = CurrencySetting(PriceFormatter.decimalPlaces, PriceFormatter.decimalSeparator)

        // Whole-pizza pricing only when the pricing mode is not 2, the portion type is half or quarter,
        // and the selection covers every portion of that type.
        val wholePortionSet = portionsForType(portionType).toSet()
        // Example: portion type 2 with all four quarters selected is priced once at portion
        // multiplier 1, instead of as four quarter prices.
        val wholePizza = pricingMode != 2 &&
            portionType in setOf(1, 2) &&
            wholePortionSet.isNotEmpty() &&
            selected.toSet().containsAll(wholePortionSet)

        if (wholePizza) {
            val totalPrice = priceTimesMultipliers(
                basePrice = absolutePrice,
                levelMultiplier = multiplier,
                portionMultiplier = BigDecimal.ONE
            )
            return FeeCalculator.roundToCurrency(totalPrice, roundingSetting)
        }

        // Otherwise each selected portion is priced with its own portion multiplier and rounded separately.
        var sumPortion = 0L
        // Example in mode 2: a price of 200 with level 1.5 and a half multiplier of 0.5 gives 150
        // per half, so both halves cost 300.
        for (portion in selected) {
            val portionMultiplier = portionMultiplier(pricingRule, portion)
            val totalPrice = priceTimesMultipliers(
                basePrice = absolutePrice,
                levelMultiplier = multiplier,
                portionMultiplier = portionMultiplier
            )
            sumPortion += FeeCalculator.roundToCurrency(totalPrice, roundingSetting)
        }
        return sumPortion
    }

    // ==================== Internal helpers ====================

    /**
     * Build the topping price entry list (iterate all toppings)
     */
    fun buildToppingEntries(shopCartModel: ShoppingCarDishes): List<ToppingPriceEntry> {
        val result = mutableListOf<ToppingPriceEntry>()
        // A dish without builder steps yields no entries, so toppings add nothing to its price.
        val pizzaSteps = shopCartModel.dish.pizza_builder_steps ?: return emptyList()
        val rule = shopCartModel.dish.template_pricing_rule
        val portionType = rule?.portion_type ?: 0
        val quantityOptions = rule?.topping_quantity_options
        // Selections with no chosen value or no portions are dropped before matching them to
        // builder items.
        val selectedToppings = shopCartModel.selectedPizzaToppings
            .filter { it.extraValue != null && it.portions.isNotEmpty() }
        val toppingsById = selectedToppings.groupBy { it.toppingId }
        var orderIndex = 0

        // Steps are walked in sort order and items in sort order within each step. orderIndex
        // therefore records the order in which toppings appear in the builder, not the order they
        // were picked.
        pizzaSteps.sortedBy { it.sort ?: 0 }.forEach { step ->
            val items = step.items ?: return@forEach
            // Only items with group type 3 that carry a topping are priced here.
            val toppingItems = items
                .filter { it.group_type == 3 && it.topping != null }
                .sortedBy { it.sort ?: 0 }

            toppingItems.forEach { item ->
                val topping = item.topping!!
                val toppingId = topping.id
                val values = topping.values ?: emptyList()
                val valueOrderById = values.mapIndexed { index, value -> value.id to index }.toMap()
                // Several selections of one topping are ordered by their value's position in the
                // topping's value list. Values not found there sort last.
                val selections = toppingsById[toppingId].orEmpty()
                    .sortedWith(
                        compareBy<SelectedTopping> { selection ->
                            valueOrderById[selection.extraValue?.id] ?: Int.MAX_VALUE
                        }
                    )

                selections.forEach { selectedTopping ->
                    val selectedValue = selectedTopping.extraValue ?: return@forEach
                    // The index is taken once per selection, so every portion entry of a selection
                    // shares the same sourceOrder.
                    val selectionOrder = orderIndex++
                    val valueOrder = valueOrderById[selectedValue.id] ?: Int.MAX_VALUE
                    val levelMultiplier = multiplierForLevel(selectedTopping.levelId, quantityOptions)
                    selectedTopping.portions.forEach { portion ->
                        val portionMultiplier = portionMultiplier(rule, portion)
                        // The selected size is looked up for each entry and passed, together with
                        // the value, to sizePrice to get the entry's price.
                        val sizeId = shopCartModel.selectPizzaSizeGroupItem.value?.size_id
                        result.add(
                            ToppingPriceEntry(
                                toppingId = toppingId,
                                valueIndex = valueOrder,
                                basePrice = selectedValue.sizePrice(sizeId),
                                levelMultiplier = levelMultiplier,
                                portionMultiplier = portionMultiplier,
                                levelId = selectedTopping.levelId,
                                portion = portion,
                                sort = item.sort ?: 0,
                                sourceOrder = selectionOrder,
                                extraValue = selectedValue
                            )
                        )
                    }
                }
            }
        }

        val pricingMode = rule?.portion_pricing_mode ?: 0
        // Merging groups entries by unit key and breaks builder order, so the list is sorted again
        // right after.
        val mergedEntries = applyPortionPricing(result, portionType, pricingMode)
        // Final order is by portion position first and builder order second.
        val finalEntries = mergedEntries.sortedWith(compareBy({ getPortionOrder(it.portion, portionType) }, { it.sourceOrder }))
        return finalEntries
    }

    /**
     * portionType → all possible portions
     */
    fun portionsForType(portionType: Int): List<PizzaPortion> {
        // Portion type 1 means halves and 2 means quarters. Any other value, including 0, means
        // the whole pizza.
        return when (portionType) {
            1 -> listOf(PizzaPortion.LEFT, PizzaPortion.RIGHT)
            2 -> listOf(PizzaPortion.TOP_LEFT, PizzaPortion.TOP_RIGHT, PizzaPortion.BOTTOM_LEFT, PizzaPortion.BOTTOM_RIGHT)
            else -> listOf(PizzaPortion.WHOLE)
        }
    }

    /**
     * Picks the keys of the free toppings: cheapest first, or most expensive first when the apply mode is 2.
     */
    fun selectFreeToppings(
        priceEntries: List<ToppingPriceEntry>,
        freeCount: Int,
        applyMode: Int,
        aggregateSamePortion: Boolean
    ): List<Pair<String, String>> {
        // Holds the per-unit ranking data: the unit price plus three tie-breakers.
        data class UnitInfo(
            val price: Long,
            val sourceOrder: Int,
            val minSort: Int,
            val minValueIndex: Int
        )

        // Entries with the same unit key form one unit that is either free or paid as a whole.
        val infos = priceEntries.groupBy { it.unitKey() }
            .map { (key, items) ->
                val tierPrice = if (aggregateSamePortion) items.sumOf { it.roundedPrice() } else items.maxOf { it.roundedPrice() }
                // Example: a unit with LEFT 100 and RIGHT 100 ranks at 200 when aggregating and at
                // 100 otherwise.
                key to UnitInfo(
                    price = tierPrice,
                    sourceOrder = items.minOf { it.sourceOrder },
                    minSort = items.minOf { it.sort },
                    minValueIndex = items.minOf { it.valueIndex }
                )
            }
        // Equal prices fall back to earliest builder order, then lowest item sort, then lowest
        // value index, so the pick is deterministic.
        val sorted = when (applyMode) {
            2 -> infos.sortedWith(
                compareByDescending<Pair<Pair<String, String>, UnitInfo>> { it.second.price }
                    .thenBy { it.second.sourceOrder }
                    .thenBy { it.second.minSort }
                    .thenBy { it.second.minValueIndex }
            )
            else -> infos.sortedWith(
                compareBy<Pair<Pair<String, String>, UnitInfo>> { it.second.price }
                    .thenBy { it.second.sourceOrder }
                    .thenBy { it.second.minSort }
                    .thenBy { it.second.minValueIndex }
            )
        }

        // When there are fewer units than freeCount, every unit is free.
        return sorted.take(freeCount).map { it.first }
    }

    /**
     * Totals the entries whose unit key is in selectedKeys. Mode 2 counts only the dearest entry
     * of each unit, and other modes sum all entries.
     */
    fun sumSelectedToppingPrices(
        priceEntries: List<ToppingPriceEntry>,
        selectedKeys: Set<Pair<String, String>>,
        pricingMode: Int
    ): Long {
        val selectedEntries = priceEntries.filter { selectedKeys.contains(it.unitKey()) }
        return when (pricingMode) {
            2 -> selectedEntries.groupBy { it.unitKey() }
                .values.sumOf { group -> group.maxOf { it.roundedPrice() } }
            else -> selectedEntries.sumOf { it.roundedPrice() }
        }
    }

    /**
     * Each modifier adds its sale price times its count. A missing modifier map adds 0.
     */
    fun sumPizzaModifierPrices(shopCartModel: ShoppingCarDishes): Long {
        val modifiers = shopCartModel.selectedPizzaModifiers ?: return 0L
        return modifiers.values
            .flatten()
            .sumOf { it.sale_price.toLong() * it.count.value.toLong() }
    }

    /**
     * Compute topping-quantity multiplier by levelId.
     */
    fun multiplierForLevel(levelId: String?, quantityOptions: List<ToppingQuantityOptionModel>?): BigDecimal {
        // A missing level, missing options or an unmatched level all mean a multiplier of 1.
        if (levelId == null || quantityOptions == null) return BigDecimal.ONE
        val option = quantityOptions.firstOrNull { it.id == levelId }
        val multiplier = option?.multiplier ?: return BigDecimal.ONE
        // Converting through toString builds the BigDecimal from the value's decimal text.
        return BigDecimal(multiplier.toString())
    }

    /**
     * Compute topping portion multiplier by portion and portion type.
     */
    fun portionMultiplier(rule: TemplatePricingRule?, portion: PizzaPortion): BigDecimal {
        if (rule == null) return BigDecimal.ONE
        val multipliers = rule.portion_multipliers ?: return BigDecimal.ONE
        val portionType = rule.portion_type ?: 0
        // Portions with no index for this portion type, such as WHOLE, keep a multiplier of 1.
        val portionIndex = portionIndex(portion, portionType) ?: return BigDecimal.ONE
        // A multiplier applies only when both its portion index and its portion type match the
        // rule.
        val multiplier = multipliers.firstOrNull { it.portion == portionIndex && it.portion_type == portionType }
            ?.multiplier ?: return BigDecimal.ONE
        return BigDecimal(multiplier.toString())
    }

    /**
     * Unless the pricing mode is 2, merges a topping's half / quarter entries that cover the whole
     * pizza into a single whole-pizza entry.
     */
    fun applyPortionPricing(
        entries: List<ToppingPriceEntry>,
        portionType: Int,
        pricingMode: Int
    ): List<ToppingPriceEntry> {
        // Mode 2 prices each portion separately, so nothing is merged.
        if (pricingMode == 2) return entries
        if (portionType != 1 && portionType != 2) return entries

        val portions = portionsForType(portionType).toSet()
        if (portions.isEmpty()) return entries

        val merged = mutableListOf<ToppingPriceEntry>()
        // Example: under portion type 1, a unit with LEFT and RIGHT entries becomes a single WHOLE
        // entry with portion multiplier 1. It keeps the price and level of its earliest entry.
        entries.groupBy { it.unitKey() }.values.forEach { group ->
            val groupPortions = group.map { it.portion }.toSet()
            if (groupPortions.containsAll(portions)) {
                val representative = group.minWith(
                    compareBy<ToppingPriceEntry> { it.sourceOrder }
                        .thenBy { it.sort }
                        .thenBy { it.valueIndex }
                )
                merged.add(
                    representative.copy(
                        portionMultiplier = BigDecimal.ONE,
                        portion = PizzaPortion.WHOLE
                    )
                )
            } else {
                // Units that do not cover every portion keep their per-portion entries unchanged.
                merged.addAll(group)
            }
        }
        return merged
    }

    /**
     * Map portion to index, used to look up the portion multiplier
     */
    fun portionIndex(portion: PizzaPortion, portionType: Int): Int? {
        // All four quarters share index 4, so one quarter multiplier from the rule applies to each
        // of them.
        return when (portionType) {
            1 -> when (portion) {
                PizzaPortion.LEFT -> 1
                PizzaPortion.RIGHT -> 2
                else -> null
            }
            2 -> when (portion) {
                PizzaPortion.TOP_LEFT,
                PizzaPortion.TOP_RIGHT,
                PizzaPortion.BOTTOM_LEFT,
                PizzaPortion.BOTTOM_RIGHT -> 4
                else -> null
            }
            else -> null
        }
    }

    fun priceTimesMultipliers(
        basePrice: Long,
        levelMultiplier: BigDecimal,
        portionMultiplier: BigDecimal
    ): BigDecimal {
        // The result is left unrounded. Callers round it with FeeCalculator.roundToCurrency or through
        // roundedPrice.
        return BigDecimal(basePrice)
            .multiply(levelMultiplier)
            .multiply(portionMultiplier)
    }
}
