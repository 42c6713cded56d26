/*
 * Wraps the dishes_items list of FoodBackRecordDishModel entries, which itself may be null.
 */
package com.fensaren.data.checkout.model

data class FoodBackRecordModel(
    val dishes_items: List<FoodBackRecordDishModel>?
)
