/*
 * Names the five categories that an order list can be filtered by.
 */
package com.fensaren.data.order.model

enum class FilterType {
    Type,
    PaymentMethod,
    Status,
    DeliveryStatus,
    DeliveryMethod,

}
