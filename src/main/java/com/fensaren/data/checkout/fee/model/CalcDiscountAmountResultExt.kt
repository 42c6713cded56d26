/*
 * Reads a discount from a result that may be null, giving zero when it is null.
 */
@file:JvmName("CalcDishModelKt")

package com.fensaren.data.checkout.fee.model

fun CalcDiscountAmountResult?.getDiscount(isDishesInclusiveTax: Boolean, isTaxDiscounted: Boolean): Long {
    this?.let { result ->
        return if (isDishesInclusiveTax && isTaxDiscounted){
            result.discount + result.taxDicountAmount
        }else result.discount
    }

    return 0
}
