/*
 * One named tax discount amount within a discount's tax list.
 */
package com.fensaren.data.checkout.model

data class DiscountInfoTaxDiscountModel(
    val amount: Long,
    val name: String
)
