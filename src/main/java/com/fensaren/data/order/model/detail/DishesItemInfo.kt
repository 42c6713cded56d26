/*
 * Pairs a nullable list of DishItem entries with a nullable total count.
 */
package com.fensaren.data.order.model.detail

data class DishesItemInfo(
	val items: List<DishItem>?,
	val total: Int?
)
