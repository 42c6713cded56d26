/*
 * Holds an order discount as separate without-tax and tax Long amounts, both defaulting to zero.
 */
package com.fensaren.data.checkout.fee.model

data class OrderDiscountModel(
    var without_tax_discount: Long = 0L,
    var tax_discount: Long = 0L
)
