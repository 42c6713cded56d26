/*
 * A tax's name and rate, both held as nullable strings.
 */
package com.fensaren.data.shop.model

data class PaymentTaxModel(
    val name: String?,
    val rate: String?
)
