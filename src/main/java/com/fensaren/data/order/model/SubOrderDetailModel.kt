/*
 * Holds one sub-order as Gson reads it from JSON, binding each annotated property to its
 * snake_case key; the nullable types mark the fields that may be absent from the payload.
 */
package com.fensaren.data.order.model

import com.google.gson.annotations.SerializedName

/**
 * delivery_platform has no annotation, so Gson matches it by its own name; because it is a var, it
 * can also be set after parsing.
 */
data class SubOrderDetailModel(
    @SerializedName("create_at") val createAt: Long,
    @SerializedName("creator") val creator: String?,
    @SerializedName("currency") val currency: String,
    @SerializedName("dishes_items") val dishesItems: List<DishesItem>?,
    @SerializedName("is_table_order") val isTableOrder: Boolean,
    @SerializedName("order_id") val orderID: String,
    @SerializedName("order_type") val orderType: String?,
    @SerializedName("pick_up_code") val pickUpCode: String?,
    @SerializedName("remark") val remark: String?,
    @SerializedName("shop_id") val shopId: String?,
    @SerializedName("source") val source: String,
    @SerializedName("status") val status: String,
    @SerializedName("total_price") val totalPrice: Long,
    @SerializedName("table_num") val tableNum: String,
    @SerializedName("sub_order_id") val subOrderID: String,
    var delivery_platform: String = ""
)
