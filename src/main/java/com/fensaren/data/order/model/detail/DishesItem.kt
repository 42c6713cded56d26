/*
 * Mutable data model for one dish line, with prices, sale count, SKU ids, attributes and optional
 * extras; every field but extra_needings, extra_options and sku_attributes has a default, so only
 * those three must be passed.
 */
package com.fensaren.data.order.model.detail

data class DishesItem(
    var currency: String = "",
    var discount_price: Int = 0,
    var extra_needings: List<ExtraNeeding>?,
    var extra_options: List<ExtraOptions>?,
    var id: String = "",
    var imgs: List<String>? = null,
    var sale_num: Int = 0,
    var sale_price: Long = 0L,
    var sku_attributes: List<SkuAttribute>,
    var sku_id: String = "",
    var spu_id: String = "",
    var spu_name: String = "",
    var status: String = "",
    var total_price: Long = 0L,
    var item_sale_price: Long = 0L,
)

/**
 * Plain string constants for dish status values; status stays an unrestricted String, so nothing
 * forces it to match them.
 */
const val dishes_status_normal = "normal"

const val dishes_status_canceled = "canceled"

const val dishes_status_food_back = "food_back"

const val dishes_status_paid = "paid"
