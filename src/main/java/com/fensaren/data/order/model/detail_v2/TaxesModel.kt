/*
 * Holds one tax line's amounts and rate, is Java-serializable, and builds a display label from the
 * name and rate.
 */
package com.fensaren.data.order.model.detail_v2

import java.io.Serializable

data class TaxesModel(
    val amount: Long?,
    val exempt_amount: Long?,
    val is_discounted: Boolean?,
    val name: String?,
    val payable_amount: Long?,
    val rate: String?,
    val taxable_amount: Long?,
    val taxable_amount_pre_discount: Long?
) : Serializable {
    /**
     * Recomputed on each read, with an empty or null rate shown as 0: name VAT and rate 5 gives
     * VAT(5%), and a null rate gives VAT(0%).
     */
    val nameWithRate:String
        get() = "$name(${if (rate.isNullOrEmpty()) "0" else rate}%)"
}
