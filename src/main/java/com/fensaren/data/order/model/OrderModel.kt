package com.fensaren.data.order.model

/**
 * total is a separate field and can differ from the size of items, which may be null.
 */
data class OrderModel(
    val total: Int,
    val items: List<OrderItemModel>?
)
