/*
 * Holds one user's order-detail data, with every field nullable, so callers must handle absent
 * values.
 */
package com.fensaren.data.order.model.detail

data class User(
    val address: Address?,
    val device_id: String?,
    val name: String?,
    val remark: String?,
    val today_order_count: Int?,
    val user_id: String?
)
