/*
 * Carries in-store sales totals as Long amounts alongside lists of additional costs, special
 * discounts and dish taxes.
 */
package com.fensaren.data.report.model

import com.fensaren.data.checkout.model.TaxParamsModel
import com.fensaren.data.order.model.detail_v2.AdditionalCost

/**
 * Only the three lists and coupon_total may be null.
 */
data class InStoreSalesDetails(
    val additional_costs_total_list:List<AdditionalCost>?,
    val discount_total: Long,
    val extra_needing_sales_total: Long,
    val product_sales_total: Long,
    val round_down_total: Long,
    val temporary_charge_total: Long,
    val special_discount_list:List<AdditionalCost>?,
    val service_fee_total:Long,
    val package_fee_total:Long,
    val dishes_taxes:List<TaxParamsModel>?,
    val coupon_total: Long?
)
