/*
 * One size within a group; every field except name must be passed explicitly, even as null.
 */
package com.fensaren.data.dish.model

data class PizzaSizeGroupItem(
    val max_topping_capacity: Int?,
    val size_group_id: String?,
    val size_id: String?,
    val name: String = "",
    val sku: SkuModel?,
    val sort: Int?,
)
