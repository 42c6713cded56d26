/*
 * Describes one SKU; Gson's SerializedName maps snake_case JSON keys to camelCase properties,
 * while is_default_specification stays mutable and starts false.
 */
package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

data class  SkuModel(
    @SerializedName("sku_id")
    val skuId: String,
    @SerializedName("sku_title")
    val skuTitle: String,
    val currency: String,
    @SerializedName("sale_price")
    val salePrice: Long,
    val status: String,
    val attributes: List<AttributesItemModel>,

    var is_default_specification: Boolean = false
)
