/*
 * One ordered dish with its quantity, specs, options, fare and optional discount.
 */
package com.fensaren.data.checkout.model

data class DishesItem(
    var name: String = "",
    var quantity: Int = 0,
    var spec_list: List<SpecList> = emptyList(),
    var extra_option_list: List<ExtraNeedingItem>? = null,
    var extra_needing_list: List<ExtraNeedingItem>? = null,
    var fare: DishFare = DishFare(),
    var special_discount: AdditionalCostsList? = null, // Special discount for item
    var is_weight_dishes: Boolean?,
    var weight: Double?,
    var weight_unit: String?
)
