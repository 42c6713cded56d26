/*
 * Holds a service fee whose Element may be null, with a paid amount that defaults to zero.
 */
package com.fensaren.data.checkout.fee.model

data class ServiceFeeModel(
    var element: Element?,
    var paid_amount:Long = 0L
)
