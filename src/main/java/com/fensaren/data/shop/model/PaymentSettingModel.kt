/*
 * Maps a shop's payment settings from JSON, with Gson's SerializedName linking snake_case keys to
 * camelCase properties. Only the refund and change-method channel lists are nullable.
 */
package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

data class PaymentSettingModel(
    @SerializedName("additional_costs")
    val additionalCosts: List<AdditionalCosts>,
    @SerializedName("payment_method")
    val paymentMethod: List<String>,
    @SerializedName("shop_id")
    val shopId: String,
    @SerializedName("support_pay_channel")
    val supportPayChannel: List<String>,
    @SerializedName("support_refund_channel")
    val supportRefundChannel: List<String>?,
    @SerializedName("support_change_method")
    val supportChangeMethod: List<String>?
) {

    /**
     * One extra charge: the order types it applies to, how it is taken, its value and its rounding
     * unit, all kept as strings.
     */
    data class AdditionalCosts(
        val name: String,
        @SerializedName("order_types")
        val orderTypes: List<String>,
        @SerializedName("round_unit")
        val roundUnit: String,
        @SerializedName("taken_type")
        val takenType: String,
        val value: String,
    )
}
