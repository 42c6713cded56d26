/*
 * Holds an order's fare breakdown as a data class of amounts, a currency string and related lists,
 * where each field has a default so the class can be built empty.
 */
package com.fensaren.data.order.model.detail_v2

import com.fensaren.data.checkout.model.AdditionalCostsList

/**
 * The first sixteen properties are var and can change after construction; the last seven are val.
 * Some nullable totals default to 0L while later ones default to null, so a reader must treat null
 * and zero as distinct.
 */
data class OrderDetailFareModel(
    var additional_cost_total: Long = 0L,
    var additional_costs: List<AdditionalCost>? = null,
    var currency: String = "",
    var delivery_fee: Long = 0L,
    var discount_total: Long = 0L,
    var dishes_origin_total: Long = 0L,
    var dishes_total: Long = 0L,
    var order_total: Long = 0L,
    var pay_in_total: Long = 0L,
    var receivable_total: Long = 0L,
    var refund_total: Long? = 0L,
    var temporary_charge_total: Long? = 0L,
    var coupon_total: Long? = 0L,
    var round_down_total: Long? = 0L,
    var unpaid_total: Long? = 0L,
    var special_discount_list: List<AdditionalCostsList>? = null,
    val special_discount_total: Long? = null,
    val service_fee: ServiceFeeModel? = null,
    val package_fee: Long? = null,
    val dishes_taxes: List<TaxModel>? = null,
    val dishes_total_pre_tax: Long? = null,
    val is_sale_price_inclusive_tax: Boolean? = null,
    val dual_price_fare_list: List<DualPriceFareModel>? = null
)
