/*
 * Holds one named extra charge with a Long amount; both fields are mutable.
 */
package com.fensaren.data.delivery.common.model

data class ExtraFeeModel(
    var amount: Long = 0L,
    var name: String = ""
)
