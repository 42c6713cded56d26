/*
 * Stores the monetary breakdown of an order as plain values and does no arithmetic itself, so
 * whoever builds it must keep the totals consistent with one another.
 */
package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail_v2.ServiceFeeModel
import com.fensaren.data.order.model.detail_v2.TaxModel

/**
 * Nullable totals can tell an absent value from zero. Note that additional costs, discount and
 * coupon default to 0L, while the delivery, package and service fees default to null.
 */
data class OrderFare (

    var additional_costs_total : Long? = 0L,
    var change_total : Long = 0L,
    var currency : String? = "",
    var discount_total : Long? = 0L,
    var display_total : Long = 0L,
    var items_origin_total : Long = 0L,
    var items_sub_total : Long = 0L,//小計
    var product_total : Long = 0L,
    var pay_total : Long = 0L, //應付
    var temporary_charge_total : Long = 0L,//臨時加收
    var total_amount : Long = 0L,
    var coupon_total : Long? = 0L,
    var round_down_total : Long = 0L,
    var special_discount_total : Long = 0L,
    var special_discount_list : List<AdditionalCostsList>? = null,
    var temporary_charge_list : List<AdditionalCostsList>? = null,
    val delivery_fee: Long? = null,
    val service_fee: ServiceFeeModel? = null,
    val package_fee: Long? = null,
    val dishes_taxes: List<TaxModel>? = null,
    val is_sale_price_inclusive_tax: Boolean? = false
)
