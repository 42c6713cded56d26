/*
 * Pairs a title with a preformatted amount string for showing checkout results.
 */
package com.fensaren.data.checkout.model

data class BillCheckoutResultShowModel(
    val title: String,
    val amount: String,
)
