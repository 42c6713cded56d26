/*
 * Holds a named amount; both name and amount may be null.
 */
package com.fensaren.data.order.model.detail

data class TemporaryCharge(
    val amount: Long?,
    val name: String?
)
