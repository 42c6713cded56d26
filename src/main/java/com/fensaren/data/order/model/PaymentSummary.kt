/*
 * Carries an order's payment totals as Long amounts, plus payment infos and lists of additional
 * and unpaid additional costs; every field is mutable and defaults to zero, false or null.
 */
package com.fensaren.data.order.model

import com.fensaren.data.order.model.detail_v2.AdditionalCost
import com.google.gson.annotations.SerializedName
import com.fensaren.data.checkout.model.AdditionalCostsList

data class PaymentSummary(
    var is_split_checkout: Boolean = false,
    var items_sub_amount: Long = 0L,
    var additional_costs_amount: Long = 0L,
    var discount_amount: Long = 0L,
    var pay_amount: Long = 0L,
    var payment_infos: List<PaymentInfos>? = null,
    @SerializedName("payable_amount") var payableAmount: Long = 0L,
    @SerializedName("unpaid_amount") var unpaidAmount: Long = 0L,
    @SerializedName("additional_costs") var additionalCosts: List<AdditionalCostsList>? = null,
    @SerializedName("unpaid_additional_costs") var unpaidAdditionalCosts: List<AdditionalCost>? = null,
    var temporary_charge_total: Long? = 0,
    var round_down_total: Long? = 0
)
