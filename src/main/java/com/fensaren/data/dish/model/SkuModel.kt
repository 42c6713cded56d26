/*
 * Holds one SKU's currency, id, sale price, stock status and SkuSpec.
 */
package com.fensaren.data.dish.model

data class SkuModel(
    var currency: String = "",
    var id: String = "",
    var sale_price: Long = 0,
    var spec: SkuSpec = SkuSpec(),
    var stock_status: String = "",
)
