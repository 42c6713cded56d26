/*
 * Carries one order record as a flat data class; several fields have defaults, so callers may omit
 * them when constructing it.
 */
package com.fensaren.data.order.model

/**
 * Only delivery_platform and unpaid_amount are var, so only those two can change after
 * construction.
 */
data class OrderItemModel(
    val create_at: Long,
    val currency: String,
    val duration: Int,
    var delivery_platform: String = ""       ,
    val is_table_order: Boolean,
    val order_id: String,
    val order_type: String,
    val sub_order_id: String = "",
    val payment_method: String,
    val pay_time: Long,
    val pick_up_code: String? = "",
    val shop_id: String,
    val status: String,
    val table_num: String? = "",
    val table_id: String?,
    val total_price: Long,
    var unpaid_amount: Long? = 0,
)
