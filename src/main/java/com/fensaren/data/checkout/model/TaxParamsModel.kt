/*
 * Holds a tax's name and rate as strings, with an optional amount.
 */
package com.fensaren.data.checkout.model

data class TaxParamsModel(
    val amount: Long? = null,
    val name: String?,
    val rate: String?
)
