/*
 * Order states, each carrying a value string identical to its constant name.
 */
package com.fensaren.data.delivery.go_food.model

enum class OrderType(val value: String) {
    AWAITING_ACCEPTANCE("AWAITING_ACCEPTANCE"),
    ONGOING("ONGOING"),
    COMPLETED("COMPLETED"),
    UNFULFILLED("UNFULFILLED");
}
