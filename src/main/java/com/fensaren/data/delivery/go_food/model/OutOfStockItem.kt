/*
 * Out-of-stock item id; each construction without a uuid calls GoFoodCache.generateUuid().
 */
package com.fensaren.data.delivery.go_food.model

import com.fensaren.data.delivery.go_food.GoFoodCache

data class OutOfStockItem(
    var id: String = "",
    var uuid: String = GoFoodCache.generateUuid()
)
