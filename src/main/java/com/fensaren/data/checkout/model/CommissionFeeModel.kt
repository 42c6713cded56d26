/*
 * Mutable holder pairing a named commission fee with its Long amount.
 */
package com.fensaren.data.checkout.model

data class CommissionFeeModel(
    var amount: Long,
    var name: String
)
