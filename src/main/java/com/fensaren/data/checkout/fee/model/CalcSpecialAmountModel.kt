/*
 * Holds discount, tax discount and total amounts, all zero by default.
 */
package com.fensaren.data.checkout.fee.model

data class CalcSpecialAmountModel(
    var discount: Long = 0,
    var taxDicount: Long = 0,
    var total: Long = 0
)
