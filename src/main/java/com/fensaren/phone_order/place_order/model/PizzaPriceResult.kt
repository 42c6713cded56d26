package com.fensaren.phone_order.place_order.model

import kotlin.Pair

/**
 * Price calculation result with detailed breakdown.
 */
data class PizzaPriceResult(
    val basePrice: Long,
    val modifierPrice: Long,
    val toppingPriceBeforeFree: Long,
    val freeToppingPrice: Long,
    val toppingPriceAfterFree: Long,
    val totalPrice: Long,
    val toppingEntries: List<ToppingPriceEntry>,
    val freeUnitKeys: List<Pair<String, String>>,
)
