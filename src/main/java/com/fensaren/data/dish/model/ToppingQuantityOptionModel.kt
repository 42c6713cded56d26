/*
 * One selectable topping quantity, with its multiplier, default flag and sort order.
 */
package com.fensaren.data.dish.model

data class ToppingQuantityOptionModel(
    val id: String?,
    val is_default: Boolean?,
    val multiplier: Number?,
    val name: String?,
    val sort: Int?
)
