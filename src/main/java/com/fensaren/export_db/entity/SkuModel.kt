/*
 * Mutable SKU record; only dual_price_list defaults to null, and the other fields default to
 * empty, zero or a blank SkuSpec.
 */
package com.fensaren.export_db.entity

data class SkuModel(
    var currency :String = "",
    var id :String = "",
    var sale_price :Long = 0,
    var spec :SkuSpec = SkuSpec(),
    var stock_status :String = "",
    var dual_price_list: List<PriceInfoModel>? = null
)
