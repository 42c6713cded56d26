/*
 * Holds report totals for completed in-store orders: money amounts as Long, counts as Int, and
 * lists of additional costs, special discounts and dish taxes. Every field is nullable, so readers
 * must handle missing values.
 */
package com.fensaren.data.report.model

import com.fensaren.data.checkout.model.AdditionalCostsList

/**
 * special_discount_list reuses the checkout AdditionalCostsList type, the same element type as
 * additional_costs_list.
 */
data class InStoreCompletedOrderSummaryModel(
    val additional_costs_list: List<AdditionalCostsList>?,
    val discount_amount: Long?,
    val extra_needing_sales_amount: Long?,
    val net_sales_amount: Long?,
    val paid_amount: Long?,
    val paid_quantity: Int?,
    val product_sales_amount: Long?,
    val refunded_amount: Long?,
    val refunded_quantity: Int?,
    val round_down_amount: Long?,
    val temporary_charge_amount: Long?,
    val special_discount_list: List<AdditionalCostsList>?,
    val dishes_taxes: List<ReportTaxModel>?,
    val service_fee: Long?,
    val package_fee: Long?,
    val payable_tax_total: Long?,
    val coupon_amount: Long?
)
