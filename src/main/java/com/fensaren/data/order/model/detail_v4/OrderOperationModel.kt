/*
 * Gson-mapped order state: an id plus order, meal-prepare, fulfillment and paid status strings,
 * all nullable with null defaults, where only the id is read-only.
 */
package com.fensaren.data.order.model.detail_v4

import com.google.gson.annotations.SerializedName

data class OrderOperationModel(
    @SerializedName(value = "order_id")
    val orderId: String? = null,
    @SerializedName(value = "order_status")
    var orderStatus: String? = null,
    @SerializedName(value = "meal_prepare_status")
    var mealPrepareStatus: String? = null,
    @SerializedName(value = "fulfillment_status")
    var fulfillmentStatus: String? = null,
    @SerializedName(value = "paid_status")
    var paidStatus: String? = null,
)
