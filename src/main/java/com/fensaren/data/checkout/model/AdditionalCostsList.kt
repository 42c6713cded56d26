/*
 * Describes one additional cost by name, amount and total amount, with an optional cal_method and
 * tax.
 */
package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail_v2.CallMethod
import com.fensaren.data.order.model.detail_v2.TaxModel
import java.io.Serializable

/**
 * Because it is Serializable, non-null CallMethod and TaxModel values must also be serializable
 * for Java serialization to succeed.
 */
data class AdditionalCostsList(
    var amount: Long = 0,
    val cal_method: CallMethod? = null,
    var total_amount: Long = 0,
    var name: String = "",
    val tax: TaxModel? = null,
): Serializable
