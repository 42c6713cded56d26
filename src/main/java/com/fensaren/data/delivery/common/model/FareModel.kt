/*
 * Holds an order's price breakdown as Gson reads it from JSON. The three annotated fields map
 * snake_case keys to camelCase names, and the rest are matched by their own property names.
 */
package com.fensaren.data.delivery.common.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.order.model.detail_v2.AdditionalCost
import com.fensaren.data.order.model.detail_v2.ServiceFeeModel
import com.fensaren.data.order.model.detail_v2.TaxModel

/**
 * Only totalPrice, currency and tax lack defaults. The per-part amounts are var, so they can be
 * set after parsing; extra fees, dish taxes and the service fee are nested objects from the order
 * detail model.
 */
data class FareModel(
    @SerializedName("total_display")
    val totalPrice: Long,

    @SerializedName("currency")
    val currency: String,

    @SerializedName("tax")
    val tax: Long,

    var dishes_total_display: Long = 0,

    var coupon_amount: Long = 0,

    var package_fee: Long = 0,

    var delivery_fee: Long = 0,

    var extra_fee_list: List<AdditionalCost>? = null,
    var is_sale_price_inclusive_tax: Boolean? = false,
    var dishes_taxes: List<TaxModel>? = null,
    val service_fee: ServiceFeeModel? = null
)
