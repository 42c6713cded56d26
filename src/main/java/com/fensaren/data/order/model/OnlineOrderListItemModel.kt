package com.fensaren.data.order.model

/**
 * status takes one of the online_order_status_* constants and delivery_method one of the
 * online_order_type_* constants; both are compared as exact strings.
 */
data class OnlineOrderListItemModel(
    val order_id: String,
    val platform: String,
    val platform_order_id: String, // Order ID of third-party order
    val meal_number: String? = "", // Meal number of third-party order
    val delivery_method: String, // Delivery method: self_delivery; platform_delivery ; self_pick_up
    val currency: String, // Currency of order price
    val amount_display: Long, // Display order amount, integer
    val dishes_quantity: Int,
    val driver: String,
    val status: String, // Order status: to_accept ; to_pay ; completed ; cancelled
    val flags: IsBookOrderModel,
    val order_at: Long, // Date and time when the order was placed
    val update_at: Long,
    var payment_method: String? = "",
    var platform_type: String? = "",
    val platform_merchant_name: String?,
    val platform_name: String?,
)
