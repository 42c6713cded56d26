/*
 * Lists dish lines; total is a stored value, not derived from items.
 */
package com.fensaren.data.order.model

data class DishesItemInfoModel(
    val items: List<DishesItemInfoItemModel>,
    val total: Int
)
