/*
 * Direction of a dish quantity change: Add or Sub.
 */
package com.fensaren.phone_order.place_order.view_model

enum class DishesOperate {
    Add, Sub
}
