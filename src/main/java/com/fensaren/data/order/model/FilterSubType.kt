/*
 * Lists the sub-options for order filters, in blocks whose name prefixes mostly follow the five
 * FilterType entries.
 */
package com.fensaren.data.order.model

/**
 * Each block begins with an All entry, so each of the five blocks has a catch-all choice.
 */
enum class FilterSubType {
    TypeAll,
    TypeDineIn,
    TypeTakeAway,
    TypeDelivery,

    PaymentMethodAll,
    PaymentMethodCash,
    PaymentMethodOnline,

    StatusAll,
    StatusPaid,
    StatusCancelled,
    StatusRefunded,

    // sub delivery status
    DeliveryStatusAll,
    DeliveryStatusCompleted,
    DeliveryStatusCancelled,
    DeliveryStatusToAccept,
    DeliveryStatusPreparing,
    DeliveryStatusReady,
    DeliveryStatusOutOfDelivery,

    // sub delivery method
    DeliveryMethodAll,
    DeliveryMethodPlatform,
    DeliverySelfPickUp,
    SelfDeliveryMethod,
}
