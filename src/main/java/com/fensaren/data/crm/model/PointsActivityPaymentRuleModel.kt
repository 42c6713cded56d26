/*
 * Plain holder for a points payment rule's open flag and redemption numbers, each nullable.
 */
package com.fensaren.data.crm.model

data class PointsActivityPaymentRuleModel(
    val is_open: Boolean?,
    val conversion_rate:Long?,
    val min_redemption_inc: Long?,
    val redeem_starts_from:Long?
)
