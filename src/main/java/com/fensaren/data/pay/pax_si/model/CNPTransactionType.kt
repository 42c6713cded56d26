/*
 * Card-not-present modes, each read and written as its number by CNPTransactionTypeAdapter.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(CNPTransactionTypeAdapter::class)
enum class CNPTransactionType(val value: Int) {
    CNP_BY_SIGNATURE(1),
    CNP_BY_PHONE(2),
    CNP_BY_INTERNET(3)
}
