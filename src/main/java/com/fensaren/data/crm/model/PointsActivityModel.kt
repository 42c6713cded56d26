/*
 * Pairs an activity status with an optional payment rule, both nullable.
 */
package com.fensaren.data.crm.model

data class PointsActivityModel(
    val status: String?,
    val payment_rule: PointsActivityPaymentRuleModel?
)
