/*
 * Mutable payment summary for an order detail, holding cashier data, amount totals, additional
 * cost entries and per-payment amount entries.
 */
package com.fensaren.data.order.model.detail

import com.fensaren.data.order.model.AdditionalCostModel

/**
 * Every property has a default (zero for numbers, null for lists), so an instance can be built
 * with no arguments and filled in later.
 */
data class PaymentInfos(
    var cashier_name: String?="",
    var change_amount: Long?=0,
    var pay_time: Long?=0,
    var payment_method: String?="",
    var transaction_fee: Long?=0,
    var items_sub_amount: Long?=0,
    var additional_costs_amount: Long?=0,
    var additional_costs:List<AdditionalCostModel>?=null,
    var discount_amount: Long?=0,
    var pay_amount: Long?=0,
    var payable_amount:Long?=0,
    var pay_amount_infos:List<PayAmountInfos>?=null
)
