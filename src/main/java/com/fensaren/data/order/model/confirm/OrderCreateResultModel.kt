/*
 * Holds an order-create result: failed dish items, order ids, online-order flag and split checkout
 * bill id.
 */
package com.fensaren.data.order.model.confirm

data class OrderCreateResultModel(
    var failed_dishes_items: List<FailedDishesItems>? = emptyList(),
    var order_id: String? = "",
    var sub_order_id: String? = "",
    val is_online_order: Boolean?,
    val split_checkout_bill_id: String? = ""
)
