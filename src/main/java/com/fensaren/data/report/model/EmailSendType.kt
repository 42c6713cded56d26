/*
 * String constants for report email send types, exposed to Java as members of the
 * ReportPushConfigModelKt facade class.
 */
@file:JvmName("ReportPushConfigModelKt")

package com.fensaren.data.report.model

const val email_send_setting_send_type_every_day = "every_day"

const val email_send_setting_send_type_every_month = "every_month"
