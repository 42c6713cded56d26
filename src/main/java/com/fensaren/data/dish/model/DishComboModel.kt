package com.fensaren.data.dish.model

/**
 * One group of a combo dish and the products to choose from. group_type 0 takes each product in
 * its fixed quantity; other types let the customer pick between min_select_count and
 * max_select_count units, one of a product unless allow_repeat_select.
 */
data class DishComboModel(
    val id: String = "",
    val name: String = "",
    val group_type: Int = 0,
    val min_select_count: Int? = null,
    val max_select_count: Int? = null,
    val allow_repeat_select: Boolean? = null,
    val products: List<DishComboProductModel>? = null,
)
