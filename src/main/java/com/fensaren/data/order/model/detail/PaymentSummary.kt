/*
 * Holds an order's payment totals as Long amounts, plus optional lists of payment infos,
 * additional costs and unpaid additional costs.
 */
package com.fensaren.data.order.model.detail

import com.fensaren.data.checkout.model.AdditionalCostsList
import com.fensaren.data.order.model.AdditionalCostModel

/**
 * Every field has a default, so the class can be built with no arguments; list fields default to
 * null rather than empty.
 */
data class PaymentSummary(
    var is_split_checkout: Boolean = false,
    var items_sub_amount: Long = 0L,
    var additional_costs_amount: Long = 0L,
    var discount_amount: Long = 0L,
    var pay_amount: Long = 0L,
    var payment_infos: List<PaymentInfos>? = null,
    var payable_amount: Long = 0L,
    var unpaid_amount: Long = 0L,
    var additional_costs: List<AdditionalCostsList>? = null,
    var unpaid_additional_costs: List<AdditionalCostModel>? = null

    )
