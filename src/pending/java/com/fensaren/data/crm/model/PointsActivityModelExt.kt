/*
 * The payment rule counts as open only for activated activities whose rule is_open.
 */
@file:JvmName("PointsActivityModelKt")

package com.fensaren.data.crm.model

import ext.isTrue

fun PointsActivityModel.isPointPaymentRuleOpen(): Boolean {
    return if (status == "activated") {
        payment_rule?.is_open.isTrue()
    } else false
}
