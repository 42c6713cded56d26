/*
 * Mutable record of one checkout, grouping its fare, operator, payments, dishes and charges.
 */
package com.fensaren.data.checkout.model

/**
 * Payment and dish lists default to empty, while the discount and the three charge lists default
 * to null.
 */
data class CheckoutRecordList(
    var fare: OrderFare = OrderFare(),
    var create_at: Long? = 0L,
    var operator_info: OperatorInfo = OperatorInfo(),
    var payment_info_list: List<PaymentInfoList> = listOf(),
    var discount_info: DiscountInfo? = null,
    var dishes_item_list: List<DishesItem> = listOf(),
    var additional_costs_list: List<AdditionalCostsList>? = null,
    var temporary_charge_list: List<AdditionalCostsList>? = null,
    var special_discount_list: List<AdditionalCostsList>? = null
)
