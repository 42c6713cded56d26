/*
 * Describes one shop's dish category and the IDs of its products, and Gson maps the snake_case
 * JSON keys onto these properties.
 */
package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

data class DishCategoryModel(
    @SerializedName("category_id") val categoryId: String,
    val country: String,
    @SerializedName("create_at") val createAt: Long,
    val name: String,
    @SerializedName("product_ids") val productIds: List<String>?,
    @SerializedName("shop_id") val shopId: String,
    @SerializedName("update_at") val updateAt: Long
)
