/*
 * Holds one value entry with ids, name, quantity, Long prices and optional dual-price entries;
 * every property has a default, and the first eight are mutable.
 */
package com.fensaren.data.order.model.detail_v2

data class Values (
    var currency: String = "",
    var custom_code: String = "",
    var id: String = "",
    var name: String = "",
    var quantity: Int = 0,
    var single_serving_quantity: Int? = null,
    var sale_price: Long = 0L,
    var price: Long = 0L,
    val re_tax_hp: String = "",
    val dual_price_list: List<ValuesDualPrice>? = null,
    val is_default_level: Boolean? = null,
    val level_name: String? = null,
    val portion: String? = null
)
