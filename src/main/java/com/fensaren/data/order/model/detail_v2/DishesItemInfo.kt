/*
 * Wraps a nullable list of dish items with a nullable total count.
 */
package com.fensaren.data.order.model.detail_v2

data class DishesItemInfo(
    var total: Int? = 0,
    var items: List<DishesItem>? = null
)
