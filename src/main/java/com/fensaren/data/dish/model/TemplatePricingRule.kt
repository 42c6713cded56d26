/*
 * Holds a dish template's pricing settings: free topping rules, portion pricing with per-portion
 * multipliers, and topping quantity options, all nullable.
 */
package com.fensaren.data.dish.model

data class TemplatePricingRule(
    val enable_free_toppings: Boolean?,
    val free_toppings_apply_mode: Int?,
    val free_toppings_count: Int?,
    val portion_pricing_mode: Int?,
    val portion_type: Int?,
    val portion_multipliers: List<PortionMultiplierModel>?,
    val topping_quantity_options: List<ToppingQuantityOptionModel>?
)
