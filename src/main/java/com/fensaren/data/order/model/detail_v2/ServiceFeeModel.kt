/*
 * Holds a service fee amount with its tax and cal_method; all three fields are nullable and have
 * no defaults, so callers pass null for any missing part.
 */
package com.fensaren.data.order.model.detail_v2

data class ServiceFeeModel(
    val amount: Long?,
    val tax: TaxModel?,
    val cal_method: CallMethod?
)
