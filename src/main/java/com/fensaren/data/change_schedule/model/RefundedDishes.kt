/*
 * Refunded dish name with its amount and quantity, both Long, defaulting to zero.
 */
package com.fensaren.data.change_schedule.model

data class RefundedDishes(
    var name: String = "",
    var sales_amount: Long = 0L,
    var sales_quantity: Long = 0L,
)
