/*
 * Wraps a single flag telling whether an order is a booking order.
 */
package com.fensaren.data.order.model

data class IsBookOrderModel(
    val is_booking_order: Boolean
)
