/*
 * Carries a usage rule's timing: start and end times, an expiry interval with its unit string, and
 * a latest expiry time.
 */
package com.fensaren.data.crm.model

data class UsingTimeRuleModel(
    val start_time: Long?,
    val end_time: Long?,
    val expired_interval: Long?,
    val expired_interval_unit: String?,
    val latest_expired_time: Long?,
    val rule_type: String?,
    val when_use: String?)
