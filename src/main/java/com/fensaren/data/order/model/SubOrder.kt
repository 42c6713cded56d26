/*
 * Gson-mapped sub-order: creation time, creator, currency, dishes, remark, source, status, id,
 * total price and order type, read from snake-case JSON keys.
 */
package com.fensaren.data.order.model

import com.google.gson.annotations.SerializedName

/**
 * dishesItems has no default, so Kotlin callers must pass it, possibly null.
 */
data class SubOrder(
    @SerializedName("create_at")
    var createAt: Long = 0,
    @SerializedName("creator")
    var creator: String? = "",
    @SerializedName("currency")
    var currency: String = "",
    @SerializedName("dishes_items")
    var dishesItems: List<DishesItem>?,
    @SerializedName("remark")
    var remark: String? = "",
    @SerializedName("source")
    var source: String = "",
    @SerializedName("status")
    var status: String = "",
    @SerializedName("sub_order_id")
    var subOrderId: String = "",
    @SerializedName("total_price")
    var totalPrice: Long = 0,
    @SerializedName("order_type")
    var orderType: String = ""
)
