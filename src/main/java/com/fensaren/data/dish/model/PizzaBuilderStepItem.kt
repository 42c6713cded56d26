/*
 * One entry in a builder step, carrying nullable group id and type plus an optional extra option,
 * size group or topping.
 */
package com.fensaren.data.dish.model

data class PizzaBuilderStepItem(
    val id: String?,
    val group_id: String?,
    val group_type: Int?,
    val sort: Int?,
    val extra_option: ExtraModel?,
    val size_group: PizzaSizeGroup?,
    val topping: ExtraModel?
)
