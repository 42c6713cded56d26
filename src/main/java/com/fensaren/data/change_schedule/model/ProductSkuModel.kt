/*
 * Sales of one SKU under its SPU and spec name; every field is nullable, so readers must
 * null-check despite the empty or zero defaults.
 */
package com.fensaren.data.change_schedule.model

data class ProductSkuModel(
    var spec_name: String? = "",
    var currency:String? = "",
    var spu_id: String? = "",
    var sku_id: String? = "",
    var spu_name: String? = "",
    var sales_quantity: Int? = 0,
    var sales_amount: Long? = 0,
)
