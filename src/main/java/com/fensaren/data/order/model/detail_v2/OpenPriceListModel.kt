/*
 * Holds nullable fields and two ExtraModel lists, with every default empty, false or zero.
 */
package com.fensaren.data.order.model.detail_v2

data class OpenPriceListModel(
    var currency: String? = "",
    var extra_needing_list: List<ExtraModel>? = emptyList(),
    var extra_option_list: List<ExtraModel>? = emptyList(),
    var is_change_price: Boolean? = false,
    var price: Long? = 0L,
    var quantity: Int? = 0,
    var sku_id: String? = "",
    var sku_name: String? = "",
    var spu_id: String? = "",
    var spu_name: String? = ""
)
