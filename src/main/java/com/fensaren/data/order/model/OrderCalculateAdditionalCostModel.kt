/*
 * Holds one extra order cost with an optional tax; every field defaults to zero, empty or null.
 */
package com.fensaren.data.order.model

import com.fensaren.data.order.model.detail_v2.TaxModel

data class OrderCalculateAdditionalCostModel(
	var amount: Long = 0,
	var name: String = "",
	var taken_type: String = "",
	var value: String = "",
	val tax: TaxModel? = null,
)
