/*
 * Holds one shop entry as immutable data; supplier_name and brand_id default to empty strings,
 * status defaults to the literal shown, and nullable fields such as cover and location may be
 * absent.
 */
package com.fensaren.data.shop.model

data class ShopsItemModel(
    val shop_id: String,
    val supplier_id: String,
    val supplier_name: String = "",
    val brand_id: String = "",
    val name: String,
    val country: String,
    val cover: String?,
    val desc: String?,
    val logo: String?,
    val rebate_rate: Double,
    val currency: String,
    val story_type: String?,
    val status: String = "vaild",
    val store_code: String?,
    val location: ShopsItemLocationModel?
)
