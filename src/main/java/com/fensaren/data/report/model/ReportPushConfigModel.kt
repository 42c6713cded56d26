/*
 * Holds a shop's report email settings: recipient address, shop id and a daily-send flag, all
 * nullable.
 */
package com.fensaren.data.report.model

data class ReportPushConfigModel(
    val email: String?,
    val send_every_day: Boolean?,
    val shop_id: String?
)
