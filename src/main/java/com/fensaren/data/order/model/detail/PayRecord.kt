/*
 * Holds one payment record from an order's details: the cashier, the payment time, the amounts
 * payable, paid, discounted, rounded down and returned as change, plus lists of additional costs,
 * per-method amounts, temporary charges and paid taxes. Every property is nullable, so readers
 * must handle missing values.
 */
package com.fensaren.data.order.model.detail

import com.fensaren.data.checkout.model.AdditionalCostsList
import com.fensaren.data.order.model.AdditionalCostModel
import com.fensaren.data.order.model.detail_v2.ServiceFeeModel
import com.fensaren.data.order.model.detail_v2.TaxModel

/**
 * Four properties default to null and can be omitted. Only special_discount_list is a var, so it
 * can be reassigned after construction.
 */
data class PayRecord(
        val additional_costs: List<AdditionalCostModel>?,
        val additional_costs_paid_amount: Long?,
        val cashier_name: String?,
        val change_amount: Long?,
        val discount_amount: Long?,
        val discount_total: Long?,
        val dishes_paid_amount: Long?,
        val paid_amount: Long?,
        val pay_amount_infos: List<PayAmountInfos>?,
        val pay_at: Long?,
        val payable_amount: Long?,
        val temporary_charge_list: List<TemporaryCharge>?,
        val round_down_amount: Long?,
        val coupon_total: Long?,
        var special_discount_list: List<AdditionalCostsList>? = null,
        val special_discount_total: Long?,
        val paid_service_fee: ServiceFeeModel? = null,
        val paid_package_fee: Long? = null,
        val paid_dishes_taxes:List<TaxModel>? = null
)
