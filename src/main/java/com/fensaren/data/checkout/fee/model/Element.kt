/*
 * Pairs a required calculation method with a tax that may be null.
 */
package com.fensaren.data.checkout.fee.model

data class Element(
    var cal_method: CalMethod,
    var tax: Tax?
)
