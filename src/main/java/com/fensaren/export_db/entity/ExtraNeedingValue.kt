/*
 * One priced extra choice, with sale_price as a Long amount paired with a currency string.
 */
package com.fensaren.export_db.entity

data class ExtraNeedingValue(
    var currency: String = "",
    var id: String = "",
    var name: String = "",
    var sale_price: Long = 0,
    var stock_status: String = ""
)
