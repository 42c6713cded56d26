/*
 * Service fee with its amount, nested tax, calculation method and a rate kept as a String; all
 * four fields are nullable.
 */
package com.fensaren.data.order.model.confirm

import com.fensaren.data.order.model.detail_v2.CallMethod

data class OrderCalculateServiceFeeModel(
    val amount: Long?,
    val tax: OrderCalculateServiceFeeTaxModel?,
    val cal_method: CallMethod?,
    val rate: String?,
)
