/*
 * Decides whether a points activity's payment rule is open; Java callers find it on
 * PointsActivityModelKt.
 */
@file:JvmName("PointsActivityModelKt")

package com.fensaren.data.crm.model

import ext.isTrue

fun PointsActivityModel.isPointPaymentRuleOpen(): Boolean {
    // A null payment_rule or is_open gives false through the == true check.
    return this.status == "activated" && this.payment_rule?.is_open?.let { it.isTrue() } == true
}
