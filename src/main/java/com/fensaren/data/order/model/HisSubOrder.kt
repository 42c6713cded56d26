/*
 * Describes one historical sub-order as read from JSON, with @SerializedName mapping the
 * snake_case keys to camelCase properties.
 */
package com.fensaren.data.order.model

import com.google.gson.annotations.SerializedName

/**
 * The defaults apply only on direct constructor calls; dishesItems has none, so callers must
 * always pass it, even if only as null.
 */
data class HisSubOrder(
    @SerializedName("create_at")
    var createAt: Long = 0,
    @SerializedName("creator")
    var creator: String? = "",
    @SerializedName("currency")
    var currency: String = "",
    @SerializedName("dishes_items")
    var dishesItems: List<DishesItem>?,
    @SerializedName("id")
    var id: String = "",
    @SerializedName("source")
    var source: String = "",
    @SerializedName("status")
    var status: String = "",
    @SerializedName("total_price")
    var totalPrice: Long = 0,
    @SerializedName("remark")
    var remark: String? = "",
    @SerializedName("order_type")
    var orderType: String? = "",
)
