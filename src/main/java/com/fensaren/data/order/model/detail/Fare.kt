/*
 * Holds an order's fare breakdown as plain data with no behaviour of its own. Amounts are nullable
 * Long values, the currency is a separate string, and nested costs, taxes, service fee and
 * dual-price entries come from other model packages.
 */
package com.fensaren.data.order.model.detail

import com.fensaren.data.checkout.model.AdditionalCostsList
import com.fensaren.data.order.model.detail_v2.AdditionalCost
import com.fensaren.data.order.model.detail_v2.DualPriceFareModel
import com.fensaren.data.order.model.detail_v2.ServiceFeeModel
import com.fensaren.data.order.model.detail_v2.TaxModel

/**
 * Every field is nullable, so callers must handle absent values. Only unpaid_total defaults to 0
 * rather than null. As a data class, equals, hashCode and copy use all these properties, including
 * the mutable unpaid_total and special_discount_list. Changing either one after storing an
 * instance in a hash-based collection changes its hash.
 */
data class Fare(
    val additional_cost_total: Long?,
    val additional_costs: List<AdditionalCost>?,
    val currency: String?,
    val delivery_fee: Long?,
    val discount_total: Long?,
    val discount_amount: Long?,
    val dishes_origin_total: Long?,
    val dishes_total: Long?,
    val order_total: Long?,
    val pay_in_total: Long?,
    val receivable_total: Long?,
    val refund_total: Long?,
    val temporary_charge_total: Long?,
    val round_down_total: Long?,
    val coupon_total: Long? = null,
    var unpaid_total: Long? = 0,
    var special_discount_list: List<AdditionalCostsList>? = null,
    val special_discount_total: Long? = null,
    val service_fee: ServiceFeeModel? = null,
    val package_fee: Long? = null,
    val dishes_taxes: List<TaxModel>? = null,
    val dishes_total_pre_tax: Long? = null,
    val is_sale_price_inclusive_tax: Boolean? = null,
    val version: String? = null,
    val dual_price_fare_list: List<DualPriceFareModel>? = null
){

}
