/*
 * Tax on the service fee: amounts, name and a String rate; every one of the six fields is
 * nullable.
 */
package com.fensaren.data.order.model.confirm

data class OrderCalculateServiceFeeTaxModel(
    val amount: Long?,
    val exempt_amount: Long?,
    val is_discounted: Boolean?,
    val name: String?,
    val payable_amount: Long?,
    val rate: String?,
)
