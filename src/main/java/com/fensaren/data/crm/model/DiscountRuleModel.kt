/*
 * Holds discount rule values; every field is nullable, so callers must handle absent values.
 */
package com.fensaren.data.crm.model

data class DiscountRuleModel(
    val currency: String?,
    val discount: Long?,
    val discount_percent: Double?,
    val max_discount: Long?,
    val min_consumption: Long?
)
