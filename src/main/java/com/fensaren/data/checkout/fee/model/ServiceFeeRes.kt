/*
 * Holds the Long total, tax and without-tax amounts of a service fee, each defaulting to zero.
 */
package com.fensaren.data.checkout.fee.model

data class ServiceFeeRes(
    var total :Long = 0,
    var tax :Long = 0,
    var without_tax :Long = 0
)
