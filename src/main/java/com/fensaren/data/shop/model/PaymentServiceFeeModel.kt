/*
 * A payment service fee in which every field is nullable.
 */
package com.fensaren.data.shop.model

data class PaymentServiceFeeModel(
    val is_taxable: Boolean?,
    val order_types: List<String>?,
    val taken_type: String?,
    val value: String?
)
