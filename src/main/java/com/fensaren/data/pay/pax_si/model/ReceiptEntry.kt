/*
 * Holds one named receipt value; both strings are required, non-null.
 */
package com.fensaren.data.pay.pax_si.model

data class ReceiptEntry(
    val name: String,
    val value: String
)
