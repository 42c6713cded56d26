/*
 * Holds nullable fields whose defaults are empty strings and zeros rather than null.
 */
package com.fensaren.data.order.model.detail_v2

data class ExtraValuesModel(
    var currency: String? = "",
    var id: String? = "",
    var name: String? = "",
    var quantity: Int? = 0,
    var sale_price: Long? = 0L
)
