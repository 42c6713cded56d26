/*
 * Describes an extra cost, with amount defaulting to zero, a fresh CallMethod, and no tax.
 */
package com.fensaren.data.order.model.detail_v2

data class AdditionalCost(
    var amount: Long = 0,
    var name: String = "",
    var cal_method: CallMethod = CallMethod(),
    val tax: TaxModel? = null
)
