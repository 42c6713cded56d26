/*
 * Mutable name and amount pair; defaults of zero and empty allow no-argument construction.
 */
package com.fensaren.data.checkout.model

data class AdditionalChargeModel(
    var amount: Long = 0,
    var name: String = "",
)
