/*
 * Named group of pizza sizes; id and name default to empty, sizes to null.
 */
package com.fensaren.data.dish.model

data class PizzaSizeGroup(
    val id: String = "",
    val name: String = "",
    val sizes: List<PizzaSizeGroupItem>? = null
)
