/*
 * Immutable pair of a tab's display title and its name.
 */
package com.fensaren.phone_report.main_report.model

data class ReportTabModel(
    val title: String,
    val tabName: String
)
