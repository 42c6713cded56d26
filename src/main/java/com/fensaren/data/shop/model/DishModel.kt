/*
 * Describes one dish record that Gson fills from JSON, nesting attribute, extra option, extra
 * needing and SKU models beneath a single dish.
 */
package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

data class DishModel(
    @SerializedName("spu_id")
    val spuId: String,
    @SerializedName("shop_id")
    val shopId: String,
    val currency: String,
    @SerializedName("spu_name")
    val spuName: Map<String, String>,
    val description: String,
    @SerializedName("category_ids")
    val categoryIds: List<String>,
    val imgs: List<String>?,
    val attributes: List<AttributeModel>?,
    @SerializedName("extra_options")
    val extraOptions: List<ExtraOptionModel>?,
    @SerializedName("extra_needings")
    val extraNeedings: List<ExtraNeedingModel>?,
    val skus: List<SkuModel>,
    val status: String,
    val country: String,
    @SerializedName("create_at")
    val createAt: Long,
    @SerializedName("update_at")
    val updateAt: Long,
    var dishes_code:String=""
)
