package com.fensaren.phone_order.place_order.model

import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.data.order.model.PizzaPortion
import com.fensaren.project_common.utils.PriceFormatter
import fee.calc.FeeCalculator
import java.math.BigDecimal
import kotlin.Pair

/**
 * Represents a single topping-portion combination for pricing.
 *
 * Price formula: basePrice * levelMultiplier * portionMultiplier, rounded by the currency setting.
 */
data class ToppingPriceEntry(
    val toppingId: String,
    val valueIndex: Int,
    val basePrice: Long,
    val levelMultiplier: BigDecimal,
    val portionMultiplier: BigDecimal,
    val levelId: String?,
    val portion: PizzaPortion,
    val sort: Int = 0,
    val sourceOrder: Int = 0,
    val extraValue: ExtraValue? = null,
) {
    /** Price rounded with the app's currency setting */
    fun roundedPrice(): Long {
        // Multiply in BigDecimal so nothing is rounded until the end, e.g. 150 * 1.5 * 0.5 = 112.5
        // exactly.
        val result = BigDecimal(basePrice)
            .multiply(levelMultiplier)
            .multiply(portionMultiplier)
        // Round once, on the full product, with PriceFormatter's settings read on each call, so
        // the same entry can round differently if those settings change.
        return FeeCalculator.roundToCurrency(
            result,
            CurrencySetting(PriceFormatter.decimalPlaces, PriceFormatter.decimalSeparator),
        )
    }

    /** Generate unit key for free-unit matching */
    fun unitKey(): Pair<String, String> = Pair(toppingId, extraValue?.id ?: "")
}
