/*
 * Names a dish item by item_id and spu_name, both defaulting to empty strings.
 */
package com.fensaren.data.checkout.model

data class ErrorDishesItemsModel(
    val item_id: String = "",
    val spu_name: String = ""
)
