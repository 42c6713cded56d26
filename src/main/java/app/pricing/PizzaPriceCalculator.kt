/*
 * Works out a pizza's price from a cart item: the sale price of the chosen size, plus modifier
 * prices times their counts, plus topping charges after free toppings are taken off. Each selected
 * topping becomes one ToppingPriceEntry per portion, in builder order. Entries that cover every
 * portion of the pizza are merged into a single whole-pizza entry. Free units are then picked from
 * those entries, and the remaining entries are summed. The template pricing rule's
 * portion_pricing_mode controls both paths: mode 2 charges by the costliest portion and unit,
 * while any other mode sums every entry.
 */
package app.pricing

import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.data.dish.model.TemplatePricingRule
import com.fensaren.data.dish.model.ToppingQuantityOptionModel
import com.fensaren.data.order.model.PizzaPortion
import com.fensaren.data.order.model.getPortionOrder
import com.fensaren.phone_common.order.model.ShoppingCarDishes
import com.fensaren.phone_order.place_order.model.PizzaPriceResult
import com.fensaren.phone_order.place_order.model.ToppingPriceEntry
import com.fensaren.project_common.utils.PriceFormatter
import dish.extensions.sizePrice
import fee.calc.FeeCalculator
import java.math.BigDecimal

class PizzaPriceCalculator {

    /**
     * Free toppings are chosen from the same entry list that is summed, so the free set and the
     * paid set always match by unit key. The total adds only the paid toppings; the before-free
     * and free amounts are reported but not used in it.
     */
    fun calculatePizzaPrice(shopCartModel: ShoppingCarDishes): PizzaPriceResult {
        val sizePrice = getSizePrice(shopCartModel)
        val pizzaModifiers = sumModifierPrices(shopCartModel)
        val toppingEntries = buildToppingEntries(shopCartModel)
        val freeToppings = getFreeToppings(shopCartModel, toppingEntries)
        val freeToppingSet = freeToppings.toSet()
        val portionPricingMode = shopCartModel.dish.template_pricing_rule?.portion_pricing_mode ?: 0
        val paidToppingEntries = toppingEntries.filterNot { it.unitKey() in freeToppingSet }
        val paidToppings = sumToppingPrices(paidToppingEntries, portionPricingMode)
        val allToppings = sumToppingPrices(toppingEntries, portionPricingMode)
        val freeToppingsPrice = sumSelectedToppingPrices(
            entries = toppingEntries,
            selectedKeys = freeToppingSet,
            portionPricingMode = portionPricingMode,
        )
        val finalPrice = sizePrice + pizzaModifiers + paidToppings
        return PizzaPriceResult(
            basePrice = sizePrice,
            modifierPrice = pizzaModifiers,
            toppingPriceBeforeFree = allToppings,
            freeToppingPrice = freeToppingsPrice,
            toppingPriceAfterFree = paidToppings,
            totalPrice = finalPrice,
            toppingEntries = toppingEntries,
            freeUnitKeys = freeToppings,
        )
    }

    /**
     * Charges each portion separately at basePrice times the level and portion multipliers,
     * rounding each to the currency's decimal places before summing. An empty portion list falls
     * back to the default portions for the portion type, so the result is never zero just because
     * no portions were passed.
     */
    fun sumPortionPrices(
        basePrice: Long,
        portions: List<PizzaPortion>,
        levelId: String?,
        pricingRule: TemplatePricingRule?,
    ): Long {
        val portionType = pricingRule?.portion_type ?: 0
        val portionPricingMode = pricingRule?.portion_pricing_mode ?: 0
        val normalizedPortions = if (portions.isNotEmpty()) portions else getPortionsForType(portionType)
        // With no level given, the option flagged is_default is used; if there is none, the level
        // multiplier falls back to 1.
        val normalizedLevelId = levelId ?: pricingRule?.topping_quantity_options?.firstOrNull { it.is_default == true }?.id
        val levelMultiplier = getLevelMultiplier(normalizedLevelId, pricingRule?.topping_quantity_options)
        val currencySetting = CurrencySetting(PriceFormatter.decimalPlaces, PriceFormatter.decimalSeparator)
        val wholePortions = getPortionsForType(portionType).toSet()
        // All portions selected: charge once as a whole pizza
        if (portionPricingMode != 2 && portionType in setOf(1, 2) && wholePortions.isNotEmpty() && normalizedPortions.toSet().containsAll(wholePortions)) {
            val multiplierForClient = BigDecimal.ONE
            val actualPortionPrice = multiplyPrice(basePrice, levelMultiplier, multiplierForClient)
            return FeeCalculator.roundToCurrency(actualPortionPrice, currencySetting)
        }
        return normalizedPortions.sumOf { portion ->
            val multiplierForClient = getPortionMultiplier(pricingRule, portion)
            val actualPortionPrice = multiplyPrice(basePrice, levelMultiplier, multiplierForClient)
            FeeCalculator.roundToCurrency(actualPortionPrice, currencySetting)
        }
    }

    /**
     * Returns the unit keys to treat as free, or an empty list when there is no pricing rule, the
     * rule has free toppings turned off, or the count is zero or below.
     */
    fun getFreeToppings(
        shopCartModel: ShoppingCarDishes,
        toppingEntries: List<ToppingPriceEntry>,
    ): List<Pair<String, String>> {
        val pricingRule = shopCartModel.dish.template_pricing_rule ?: return emptyList()
        if (pricingRule.enable_free_toppings != true) return emptyList()
        val freeCount = pricingRule.free_toppings_count ?: 0
        if (freeCount <= 0) return emptyList()
        return selectFreeToppings(
            toppingEntries = toppingEntries,
            freeCount = freeCount,
            applyMode = pricingRule.free_toppings_apply_mode ?: 0,
            allowDuplicatePortionCharges = (pricingRule.portion_pricing_mode ?: 0) != 2,
        )
    }

    /**
     * Gives 0 when no size is chosen or the chosen size has no SKU price.
     */
    fun getSizePrice(shopCartModel: ShoppingCarDishes): Long {
        val sizeGroupItem = shopCartModel.selectPizzaSizeGroupItem.value ?: return 0L
        return sizeGroupItem.sku?.sale_price ?: 0L
    }

    fun sumModifierPrices(shopCartModel: ShoppingCarDishes): Long {
        // A missing modifier map gives 0, and so does an empty one, through the sum over nothing.
        return shopCartModel.selectedPizzaModifiers?.values?.flatten()?.sumOf { modifier ->
            modifier.sale_price * modifier.count.value
        } ?: 0L
    }

    /**
     * Only builder items with group_type 3 and a topping take part, and selections are kept only
     * if they have an extraValue and at least one portion. Steps and items follow their sort
     * fields, with a missing sort treated as 0.
     */
    fun buildToppingEntries(shopCartModel: ShoppingCarDishes): List<ToppingPriceEntry> {
        val builderSteps = shopCartModel.dish.pizza_builder_steps ?: return emptyList()
        val pricingRule = shopCartModel.dish.template_pricing_rule
        val portionType = pricingRule?.portion_type ?: 0
        val toppingQuantityOptions = pricingRule?.topping_quantity_options
        val selectedToppingsByToppingId = shopCartModel.selectedPizzaToppings
            .filter { selectedTopping ->
                selectedTopping.extraValue != null && selectedTopping.portions.isNotEmpty()
            }
            .groupBy { it.toppingId }

        // Raised once per selected topping, not once per portion, so every portion entry of one
        // selection shares the same sourceOrder. Later code relies on this to tie-break and to
        // pick which entry to keep when merging.
        var sourceOrder = 0
        val entries = builderSteps.sortedBy { it.sort ?: 0 }
            .flatMap { step ->
                step.items
                    ?.filter { it.group_type == 3 && it.topping != null }
                    ?.sortedBy { it.sort ?: 0 }
                    ?.flatMap { builderItem ->
                        val topping = builderItem.topping!!
                        // Maps each value id to its position in topping.values, so selections
                        // follow the topping's own value order; an id not in the list sorts last
                        // as Int.MAX_VALUE.
                        val valueOrder = topping.values.orEmpty().withIndex().associate { it.value.id to it.index }
                        selectedToppingsByToppingId[topping.id]
                            .orEmpty()
                            .sortedBy { valueOrder[it.extraValue?.id] ?: Int.MAX_VALUE }
                            .flatMap luatValueLabel@{ selectedTopping ->
                                val extraValue = selectedTopping.extraValue ?: return@luatValueLabel emptyList()
                                val currentSourceOrder = sourceOrder++
                                val valueIndex = valueOrder[extraValue.id] ?: Int.MAX_VALUE
                                val levelMultiplier = getLevelMultiplier(
                                    levelId = selectedTopping.levelId,
                                    toppingQuantityOptions = toppingQuantityOptions,
                                )
                                selectedTopping.portions.map { portion ->
                                    ToppingPriceEntry(
                                        toppingId = topping.id,
                                        valueIndex = valueIndex,
                                        basePrice = extraValue.sizePrice(shopCartModel.selectPizzaSizeGroupItem.value?.size_id),
                                        levelMultiplier = levelMultiplier,
                                        portionMultiplier = getPortionMultiplier(pricingRule, portion),
                                        levelId = selectedTopping.levelId,
                                        portion = portion,
                                        sort = builderItem.sort ?: 0,
                                        sourceOrder = currentSourceOrder,
                                        extraValue = extraValue,
                                    )
                                }
                            }
                    }
                    .orEmpty()
            }
        val portionPricingMode = pricingRule?.portion_pricing_mode ?: 0
        val splitEntries = splitToppingsByPortion(entries, portionType, portionPricingMode)
        // The final order groups entries by portion position, then by the order in which they were
        // selected.
        return splitEntries.sortedWith(
            compareBy<ToppingPriceEntry> { getPortionOrder(it.portion, portionType) }.thenBy { it.sourceOrder }
        )
    }

    // Merges a topping that covers every portion into a single whole-pizza entry
    fun splitToppingsByPortion(
        toppingEntries: List<ToppingPriceEntry>,
        portionType: Int,
        portionPricingMode: Int,
    ): List<ToppingPriceEntry> {
        // Mode 2 and whole-only pizzas are returned unchanged, because there is nothing to merge.
        if (portionPricingMode == 2 || portionType !in setOf(1, 2)) return toppingEntries
        val wholePortions = getPortionsForType(portionType).toSet()
        if (wholePortions.isEmpty()) return toppingEntries

        return toppingEntries.groupBy { it.unitKey() }.values.flatMap { entries ->
            if (entries.map { it.portion }.toSet().containsAll(wholePortions)) {
                // The earliest selection is kept; its base price and level multiplier carry over,
                // while its portion multiplier is reset to 1.
                val base = entries.minWith(compareBy<ToppingPriceEntry> { it.sourceOrder }.thenBy { it.sort }.thenBy { it.valueIndex })
                listOf(
                    base.copy(
                        portionMultiplier = BigDecimal.ONE,
                        portion = PizzaPortion.WHOLE,
                    )
                )
            } else {
                entries
            }
        }
    }

    fun selectFreeToppings(
        toppingEntries: List<ToppingPriceEntry>,
        freeCount: Int,
        applyMode: Int,
        allowDuplicatePortionCharges: Boolean,
    ): List<Pair<String, String>> {
        // Builds one UnitInfo per unit key. Its price is the sum of the unit's entries, or only
        // the dearest entry when duplicate portion charges are off, and its tie-breakers are the
        // smallest sourceOrder, sort and valueIndex among the entries.
        val unitInfos = toppingEntries.groupBy { it.unitKey() }.map { (unitKey, entries) ->
            val unitPrice = if (allowDuplicatePortionCharges) {
                entries.sumOf { it.roundedPrice() }
            } else {
                entries.maxOf { it.roundedPrice() }
            }
            unitKey to UnitInfo(
                price = unitPrice,
                sourceOrder = entries.minOf { it.sourceOrder },
                minSort = entries.minOf { it.sort },
                minValueIndex = entries.minOf { it.valueIndex },
            )
        }
        // Apply mode 2 makes the most expensive units free, otherwise the cheapest
        val sortedUnits = if (applyMode == 2) {
            unitInfos.sortedWith(
                compareByDescending<Pair<Pair<String, String>, UnitInfo>> { it.second.price }
                    .thenBy { it.second.sourceOrder }
                    .thenBy { it.second.minSort }
                    .thenBy { it.second.minValueIndex }
            )
        } else {
            unitInfos.sortedWith(
                compareBy<Pair<Pair<String, String>, UnitInfo>> { it.second.price }
                    .thenBy { it.second.sourceOrder }
                    .thenBy { it.second.minSort }
                    .thenBy { it.second.minValueIndex }
            )
        }

        // If freeCount is larger than the number of units, every unit is returned.
        return sortedUnits.take(freeCount).map { it.first }
    }

    /**
     * In mode 2 only the dearest portion is charged. For example, LEFT entries of 200 and 100 (300
     * in total) against a RIGHT entry of 250 gives 300, and an empty list gives 0. Any other mode
     * sums every rounded entry price.
     */
    fun sumToppingPrices(toppingEntries: List<ToppingPriceEntry>, portionPricingMode: Int): Long {
        return if (portionPricingMode == 2) {
            toppingEntries.groupBy { it.portion }.values.maxOfOrNull { portionEntries ->
                portionEntries.sumOf { it.roundedPrice() }
            } ?: 0L
        } else {
            toppingEntries.sumOf { it.roundedPrice() }
        }
    }

    /**
     * Prices only the entries whose unit key is in selectedKeys. In mode 2 each unit counts once,
     * at its dearest entry.
     */
    fun sumSelectedToppingPrices(
        entries: List<ToppingPriceEntry>,
        selectedKeys: Set<Pair<String, String>>,
        portionPricingMode: Int,
    ): Long {
        val selectedEntries = entries.filter { it.unitKey() in selectedKeys }
        return if (portionPricingMode == 2) {
            selectedEntries.groupBy { it.unitKey() }.values.sumOf { unitEntries ->
                unitEntries.maxOf { it.roundedPrice() }
            }
        } else {
            selectedEntries.sumOf { it.roundedPrice() }
        }
    }

    /**
     * Returns the unrounded product; each caller rounds it to currency itself.
     */
    fun multiplyPrice(
        basePrice: Long,
        levelMultiplier: BigDecimal,
        portionMultiplier: BigDecimal,
    ): BigDecimal {
        return BigDecimal(basePrice).multiply(levelMultiplier).multiply(portionMultiplier)
    }

    /**
     * Type 1 means halves and type 2 means quarters; any other value, including 0, means the whole
     * pizza.
     */
    fun getPortionsForType(portionType: Int): List<PizzaPortion> {
        return when (portionType) {
            1 -> listOf(PizzaPortion.LEFT, PizzaPortion.RIGHT)
            2 -> listOf(
                PizzaPortion.TOP_LEFT,
                PizzaPortion.TOP_RIGHT,
                PizzaPortion.BOTTOM_LEFT,
                PizzaPortion.BOTTOM_RIGHT,
            )
            else -> listOf(PizzaPortion.WHOLE)
        }
    }

    /**
     * Gives a neutral multiplier of 1 when the level id or option list is missing, when no option
     * matches, or when the matching option has no multiplier.
     */
    fun getLevelMultiplier(
        levelId: String?,
        toppingQuantityOptions: List<ToppingQuantityOptionModel>?,
    ): BigDecimal {
        if (levelId == null || toppingQuantityOptions == null) return BigDecimal.ONE
        return toppingQuantityOptions.firstOrNull { it.id == levelId }?.multiplier
            ?.toString()
            ?.let(::BigDecimal)
            ?: BigDecimal.ONE
    }

    /**
     * A multiplier entry applies only if both its portion index and its portion_type match;
     * otherwise the portion is priced at 1.
     */
    fun getPortionMultiplier(pricingRule: TemplatePricingRule?, portion: PizzaPortion): BigDecimal {
        if (pricingRule == null) return BigDecimal.ONE
        val portionMultipliers = pricingRule.portion_multipliers ?: return BigDecimal.ONE
        val portionType = pricingRule.portion_type ?: 0
        val portionIndex = getPortionIndex(portion, portionType) ?: return BigDecimal.ONE
        return portionMultipliers.firstOrNull {
            it.portion == portionIndex && it.portion_type == portionType
        }?.multiplier?.toString()?.let(::BigDecimal) ?: BigDecimal.ONE
    }

    /**
     * Halves map to 1 and 2, and every quarter maps to 4, so all four quarters share one
     * multiplier entry. WHOLE, or any portion that does not fit the type, gives null.
     */
    fun getPortionIndex(portion: PizzaPortion, portionType: Int): Int? {
        return when (portionType) {
            1 -> when (portion) {
                PizzaPortion.LEFT -> 1
                PizzaPortion.RIGHT -> 2
                else -> null
            }
            2 -> when (portion) {
                PizzaPortion.TOP_LEFT, PizzaPortion.TOP_RIGHT, PizzaPortion.BOTTOM_LEFT, PizzaPortion.BOTTOM_RIGHT -> 4
                else -> null
            }
            else -> null
        }
    }

    /**
     * Summarises one topping unit for choosing free toppings: its chargeable price and the
     * smallest ordering values among its entries, used as tie-breakers.
     */
    data class UnitInfo(
        val price: Long,
        val sourceOrder: Int,
        val minSort: Int,
        val minValueIndex: Int,
    )
}
