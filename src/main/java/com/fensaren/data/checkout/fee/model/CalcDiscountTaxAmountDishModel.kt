/*
 * Carries one dish's quantity, fare, optional special discount and pre-tax amount.
 */
package com.fensaren.data.checkout.fee.model

data class CalcDiscountTaxAmountDishModel(
    var quantity: Int,
    var fare: FareModel,
    var special_discount: SpecialDiscountModel?,
    var beforeTax: Long
)
