/*
 * Holds one sub-order's details as an immutable value; only creator, dishes_items, order_type,
 * pick_up_code, remark and shop_id may be null.
 */
package com.fensaren.data.order.model.detail

data class SubOrderDetailModel(
    val create_at: Long,
    val creator: String?,
    val currency: String,
    val dishes_items: List<DishesItem>?,
    val is_table_order: Boolean,
    val order_id: String,
    val order_type: String?,
    val pick_up_code: String?,
    val remark: String?,
    val shop_id: String?,
    val source: String,
    val status: String,
    val total_price: Long,
    val table_num: String,
    val sub_order_id: String
)
