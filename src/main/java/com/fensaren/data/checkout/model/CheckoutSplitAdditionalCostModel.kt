/*
 * Serializable named charge amount with an optional calculation method and tax.
 */
package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail_v2.CallMethod
import com.fensaren.data.order.model.detail_v2.TaxModel
import java.io.Serializable

/**
 * tax has no default, so callers must pass it, even as null.
 */
data class CheckoutSplitAdditionalCostModel(
    val name: String = "",
    val amount: Long = 0,
    val calMethod: CallMethod? = null,
    val tax: TaxModel?,
) : Serializable
