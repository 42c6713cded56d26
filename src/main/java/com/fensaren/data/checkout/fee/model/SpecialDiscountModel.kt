/*
 * Holds two nullable Long discount amounts that have no defaults, so both must be passed.
 */
package com.fensaren.data.checkout.fee.model

data class SpecialDiscountModel(
    var taxDicount: Long?,
    var discount:  Long?
)
