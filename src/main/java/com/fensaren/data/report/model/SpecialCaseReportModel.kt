/*
 * Holds report totals for special cases as amount and count pairs, amounts Long and counts Int.
 * Every pair is nullable with no default, so all must be passed when built.
 */
package com.fensaren.data.report.model

/**
 * Only special_discount_list is mutable and defaults to null, so it can be set after construction.
 */
data class SpecialCaseReportModel(
    val cancelled_dishes_amount: Long?,
    val cancelled_dishes_quantity: Int?,
    val cancelled_order_amount: Long?,
    val cancelled_order_quantity: Int?,
    val discount_amount: Long?,
    val discount_quantity: Int?,
    val open_price_amount: Long?,
    val open_price_quantity: Int?,
    val refunded_amount: Long?,
    val refunded_quantity: Int?,
    val round_down_amount: Long?,
    val round_down_quantity: Int?,
    val temporary_charge_amount: Long?,
    val temporary_charge_quantity: Int?,
    val coupon_amount: Long?,
    val coupon_quantity: Int?,
    var special_discount_list: List<SpecialCaseSpecialDiscountModel>? = null
)
