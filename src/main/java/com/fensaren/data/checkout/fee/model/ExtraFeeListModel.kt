/*
 * Holds a named extra fee with its Element and a paid amount that defaults to zero.
 */
package com.fensaren.data.checkout.fee.model

data class ExtraFeeListModel(
    var name: String ,
    var element: Element,
    var paid_amount:Long = 0L
)
