/*
 * Time filter choices, each turned into a range by
 * ReportFilterTimeStateModel.calculateStartEndTime.
 */
package com.fensaren.phone_report.main_report.model

enum class ReportFilterTimeType {
    Today,
    Yesterday,
    Week,
    Month,
    Custom
}
