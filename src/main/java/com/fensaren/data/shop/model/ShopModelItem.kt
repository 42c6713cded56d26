/*
 * Describes one shop, mapping snake_case JSON keys to camelCase properties through Gson's
 * SerializedName annotation.
 */
package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor and absent JSON
 * keys keep these defaults; only shopId, supplierId and name are var.
 */
data class ShopModelItem(
    @SerializedName("shop_id")
    var shopId: String = "",
    @SerializedName("supplier_id")
    var supplierId: String = "",
    @SerializedName("supplier_name")
    val supplierName: String = "",
    @SerializedName("brand_id")
    val brandId: String = "",
    var name: String = "",
    val country: String = "",
    val store_code: String? = "",
    val cover: String? = "",
    val desc: String? = "",
    val logo: String? = "",
    @SerializedName("rebate_rate")
    val rebateRate: Double = 0.0,
    val currency: String = "",
    @SerializedName("story_type")
    val storyType: String? = "",
    val status: String = "vaild",
    val role: String = ""
)
