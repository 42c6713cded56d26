/*
 * Holds the Long total, tax and without-tax amounts for a named extra fee, each amount defaulting
 * to zero.
 */
package com.fensaren.data.checkout.fee.model

data class ExtraFeeModel(
    var total :Long = 0L,
    var tax :Long = 0L,
    var without_tax :Long  = 0L,
    var name: String = "",
)
