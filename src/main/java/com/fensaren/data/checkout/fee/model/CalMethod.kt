/*
 * Holds a calculation method as strings, plus a taxable flag.
 */
package com.fensaren.data.checkout.fee.model

data class CalMethod(
    var taken_type: String = "",
    var value: String = "",
    var round_unit: String = "",
    val is_taxable: Boolean = false
)
