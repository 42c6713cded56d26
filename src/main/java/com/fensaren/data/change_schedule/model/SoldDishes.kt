/*
 * Holds one dish's name and its sales amount and quantity as whole numbers.
 */
package com.fensaren.data.change_schedule.model

data class SoldDishes(
    var name: String = "",
    var sales_amount: Long = 0,
    var sales_quantity: Long = 0,
)
