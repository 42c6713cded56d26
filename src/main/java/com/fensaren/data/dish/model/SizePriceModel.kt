/*
 * Links a sale price and optional PriceInfoModel list to size identifiers.
 */
package com.fensaren.data.dish.model

data class SizePriceModel(
    var dual_price_list: List<PriceInfoModel>? = null,
    val size_group_id: String?,
    val size_id: String?,
    var sale_price: Long = 0L,
)
