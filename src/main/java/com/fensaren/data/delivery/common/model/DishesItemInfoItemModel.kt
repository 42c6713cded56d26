/*
 * Describes one dish line of a delivery order as read from JSON by Gson: its fare, id, name,
 * quantity, remark, chosen extra option groups, SKU attributes, open-price flag and optional
 * weight data.
 */
package com.fensaren.data.delivery.common.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.order.model.SkuAttribute

/**
 * Quantity arrives as text rather than a number, and the weight fields are vars that can be
 * reassigned after parsing.
 */
data class DishesItemInfoItemModel(
    @SerializedName("fare")
    val fare: ItemFareModel,
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("quantity")
    val quantity: String,
    @SerializedName("remark")
    val remark: String?,
    @SerializedName("extra_option_list")
    val extraOptionList: List<ExtraOptionList>?,
    val sku_attribute: SkuAttribute?,
    val is_open_price: Boolean?,
    var is_weight_dishes: Boolean?,
    var weight: Double?,
    var weight_unit: String?,
    val spu_id: String?
)
