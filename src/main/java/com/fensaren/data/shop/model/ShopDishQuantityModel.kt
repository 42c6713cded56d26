/*
 * Carries a single nullable total count of dishes for a shop.
 */
package com.fensaren.data.shop.model

data class ShopDishQuantityModel(
    val dishes_total: Int?
)
