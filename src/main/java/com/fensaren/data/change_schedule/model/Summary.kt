/*
 * Holds totals for a change_schedule record, with field names mapped to JSON keys by Gson. Single
 * figures are Long values, while the charge, discount and tax breakdowns are lists of
 * AdditionalCostsListModel and the service fee is one ServiceFeeModel.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.checkout.model.AdditionalCostsListModel
import com.fensaren.data.order.model.detail_v2.ServiceFeeModel

data class Summary(

    @SerializedName("additional_costs")
    val additionalCosts: List<AdditionalCostsListModel>? = null,

    @SerializedName("change_amount")
    val changeAmount: Long = 0,

    @SerializedName("discount_amount")
    val discountAmount: Long = 0,

    @SerializedName("dishes_total_amount")
    val dishesTotalAmount: Long = 0,

    @SerializedName("net_sales")
    val netSales: Long = 0,

    @SerializedName("refund_amount")
    val refundAmount: Long = 0,

    var coupon_total_amount: Long? = 0,
    var round_down_total_amount: Long = 0,
    var temporary_charge_amount: Long = 0,
    val temporary_charges: List<AdditionalCostsListModel>? = null,
    var special_discount_amount: Long = 0,
    val special_discounts: List<AdditionalCostsListModel>? = null,
    val dishes_taxes: List<AdditionalCostsListModel>? = null,
    val exempt_taxes: List<AdditionalCostsListModel>? = null,
    val service_fee: ServiceFeeModel? = null,
    val package_fee: Long? = null,
    val payable_tax: Long? = null,
    val sub_total: Long? = null
)
