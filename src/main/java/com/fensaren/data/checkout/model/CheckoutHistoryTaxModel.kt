/*
 * Holds one nullable Long tax amount for dishes, null when absent.
 */
package com.fensaren.data.checkout.model

data class CheckoutHistoryTaxModel(
    val dishes_vat: Long?
)
