/*
 * Holds one ordered dish as parsed from JSON by Gson, with snake_case keys mapped through
 * @SerializedName or through matching property names. Every parameter has a default, so Kotlin
 * generates a no-argument constructor that Gson can use, which keeps these defaults for absent
 * keys.
 */
package com.fensaren.data.order.model.detail_v2

import com.google.gson.annotations.SerializedName
import com.fensaren.data.checkout.model.AdditionalCostsList

/**
 * The lists and the price, weight and tax fields may be null, so callers must check them. Most
 * strings fall back to empty text and quantity falls back to 0.
 */
data class DishesItem(
    var category_list: List<CategoryList>? = null,
    @SerializedName("extra_needing_list")
    var extraNeedings: List<ExtraNeeding>? = null,
    @SerializedName("extra_option_list")
    var extraOptions: List<ExtraOptions>? = null,
    var id: String = "",
    var imgs: List<String>? = null,
    var quantity: Int = 0,
    @SerializedName("sku_id")
    var skuId: String = "",
    @SerializedName("sku_name")
    var skuName: String = "",
    @SerializedName("spu_id")
    var spuId: String = "",
    @SerializedName("spu_name")
    var spuName: String = "",
    var status: String = "",
    var spec: Spec = Spec(),
    var spec_type: String = "",
    var is_open_price: Boolean = false,
    var fare: DishesFare? = null,
    var remark : String? = "",
    val special_discount : AdditionalCostsList? = null,
    var is_weight_dishes: Boolean? = null, //是否是称重商品
    var weight: Double? = null, //重量
    var weight_unit: String? = null,
    val is_inclusive_tax: Boolean? = null,
    val is_tax_free: Boolean? = null,
)
