/*
 * Mutable price record; every field defaults to zero, false or empty, so it can be built with no
 * arguments.
 */
package com.fensaren.export_db.entity

data class PriceInfoModel(
    var price_after_tax: Long = 0,

    var price_pre_tax: Long = 0,

    var price_pre_tax_hp: String = "",

    var tax_amount: Long = 0,

    var tax_amount_hp: String = "",

    var sale_price: Long = 0,

    var is_base_price: Boolean = false,

    var type: String = "",

)
