/*
 * Immutable pizza-builder step whose nullable fields include a sort value and its items.
 */
package com.fensaren.data.dish.model

data class PizzaBuilderStep(
    val id: String?,
    val step_type: Int?,
    val title: String?,
    val sort: Int?,
    val items: List<PizzaBuilderStepItem>?,
)
