/*
 * Wraps a list of orders with a total count, and defines the string values for order status,
 * payment state, source, type, payment method and delivery platform.
 */
package com.fensaren.data.order.model

/**
 * Because items is nullable, callers must handle null separately from an empty list.
 */
data class OrderModel(
    val total: Int,
    val items: List<OrderItemModel>?
)

const val order_status_unconfirmed = "UNCONFIRMED"
const val order_status_confirmed = "CONFIRMED"
const val order_status_cancel = "CANCELLED"
const val order_status_abnormal = "ABNORMAL"

const val order_status_unpaid = "UNPAID"
const val order_status_paid = "PAID"

const val order_status_refunded = "REFUNDED"

const val order_source_merchant = "merchant"
const val order_source_user = "user"
const val order_source_disoo  = "disoo"
const val order_source_e_menu  = "e-menu"

const val order_type_in_store = "in-store"
const val order_type_takeaway = "take-away"
const val order_type_delivery = "merchant-delivered"

const val order_pay_method_offline = "offline"
const val order_pay_method_online = "online"

const val delivery_platform_self_delivery = "self_delivery"
