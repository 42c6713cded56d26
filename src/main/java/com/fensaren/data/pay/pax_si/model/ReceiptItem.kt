/*
 * Pairs a receipt key with its string value; neither may be null.
 */
package com.fensaren.data.pay.pax_si.model

data class ReceiptItem(
    val key: String,
    val value: String
)
