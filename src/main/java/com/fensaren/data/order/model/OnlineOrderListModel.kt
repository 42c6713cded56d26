/*
 * Holds a list of online order items together with an anchor id, and defines the string codes for
 * the status and delivery_method values those items carry.
 */
package com.fensaren.data.order.model

/**
 * The items list is nullable, so readers must handle null separately from an empty list.
 */
data class OnlineOrderListModel(
    val anchor_id : String,
    val items : List<OnlineOrderListItemModel>?
)

/*
    to_accept ; to_pay ; completed ; cancelled
 */
const val online_order_status_to_accept = "to_accept"
const val online_order_status_to_pay = "to_pay"
const val online_order_status_completed = "completed"
const val online_order_status_cancel = "cancelled"

/*
    platform_delivery, self_delivery, self_pick_up
 */
const val online_order_type_self_delivery = "self_delivery"
const val online_order_type_platform_delivery = "platform_delivery"
const val online_order_type_self_pick_up = "self_pick_up"
