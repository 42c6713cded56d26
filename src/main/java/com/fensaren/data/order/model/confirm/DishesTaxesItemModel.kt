/*
 * Serializable order tax line whose fields may all be null.
 */
package com.fensaren.data.order.model.confirm

import java.io.Serializable

/**
 * 订单taxes费用
 */
data class DishesTaxesItemModel(
    val name: String?,
    val rate: String?,
    val is_discounted: Boolean?,
    val exempt_amount: Long?,
    val payable_amount: Long?
) : Serializable {
    fun getNameWithRate(): String {
        // A null or empty rate shows as 0, e.g. "VAT(0%)"; a null name prints as "null".
        return "$name(${if (rate.isNullOrEmpty()) "0" else rate}%)"
    }
}
