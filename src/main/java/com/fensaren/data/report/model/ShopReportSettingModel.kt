/*
 * Report cycle setting, kept both as a String and as a Long.
 */
package com.fensaren.data.report.model

data class ShopReportSettingModel(
    val cycle_time: String?,
    val cycle_time_milli: Long?
)
