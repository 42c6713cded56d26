/*
 * Holds a sales summary as a data class with no logic: nullable Long totals and fees, plus three
 * nullable lists of AdditionalCostsList entries.
 */
package com.fensaren.data.report.model

import com.fensaren.data.checkout.model.AdditionalCostsList

/**
 * Every property is nullable, so callers must handle null rather than assume zero.
 */
data class SalesSummaryModel(
    val additional_costs_total_list: List<AdditionalCostsList>?,
    val discount_total: Long?,
    val extra_needing_sales_total: Long?,
    val gross_sales: Long?,
    val net_sales: Long?,
    val product_sales_total: Long?,
    val round_down_total: Long?,
    val temporary_charge_total: Long?,
    val total_sales: Long?,
    val special_discount_list: List<AdditionalCostsList>?,
    val dishes_taxes: List<AdditionalCostsList>?,
    val service_fee: Long?,
    val package_fee: Long?,
    val service_fee_total: Long?,
    val package_fee_total: Long?,
    val payable_tax_total: Long?,
    val coupon_total: Long?
)
