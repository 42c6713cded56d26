/*
 * Holds one payment record of an order: Long amounts, cashier name, pay time and optional lists of
 * costs, charges, discounts, pay infos and taxes.
 */
package com.fensaren.data.order.model.detail_v2

import com.fensaren.data.checkout.model.AdditionalCostsList

/**
 * The last four properties are read-only and have no defaults, so every construction must pass
 * them, unlike the others.
 */
data class PayRecord(
    var additional_costs: List<AdditionalCostsList>? = null,
    var additional_costs_paid_amount: Long? = 0,
    var cashier_name: String = "",
    var change_amount: Long = 0,
    var discount_amount: Long = 0,
    var discount_total: Long = 0,
    var dishes_paid_amount: Long = 0,
    var paid_amount: Long = 0,
    var pay_at: Long = 0,
    var pay_amount_infos: List<PayInfo>? = null,
    var payable_amount: Long = 0,
    var temporary_charge_list: List<AdditionalCost>? = null,
    var round_down_amount: Long = 0,
    var coupon_total: Long? = 0,
    var special_discount_list: List<AdditionalCostsList>? = null,
    val special_discount_total: Long?,
    val paid_service_fee: ServiceFeeModel?,
    val paid_package_fee: Long?,
    val paid_dishes_taxes: List<TaxModel>?
)
