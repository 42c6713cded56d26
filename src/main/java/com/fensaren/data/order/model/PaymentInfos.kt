/*
 * A mutable payment summary whose property names match snake_case keys directly, so it needs no
 * SerializedName; all fields have defaults, allowing a no-argument constructor.
 */
package com.fensaren.data.order.model

import com.fensaren.data.order.model.detail_v2.AdditionalCost

/**
 * Amounts are Longs; both charge lists reuse AdditionalCost, and pay_amount_infos holds
 * PayAmountInfos rather than PayInfo.
 */
data class PaymentInfos(
    var cashier_name: String? = "",
    var change_amount: Long? = 0,
    var pay_time: Long? = 0,
    var payment_method: String? = "",
    var transaction_fee: Long? = 0,
    var items_sub_amount: Long? = 0,
    var additional_costs_amount: Long? = 0,
    var additional_costs: List<AdditionalCost>? = null,
    var discount_amount: Long? = 0,
    var pay_amount: Long? = 0,
    var payable_amount: Long? = 0,
    var pay_amount_infos: List<PayAmountInfos>? = null,
    var round_down_total: Long? = 0,
    var temporary_charges: List<AdditionalCost>? = null,
    var temporary_charge_total: Long? = 0
)
