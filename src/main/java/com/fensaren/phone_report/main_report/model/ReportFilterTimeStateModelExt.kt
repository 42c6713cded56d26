/*
 * Null-safe check for whether the selected time filter is Custom; a null receiver gives false.
 */
package com.fensaren.phone_report.main_report.model

fun ReportFilterTimeStateModel?.isCustomTimeType(): Boolean {
    return this?.selectedTimeType?.value == ReportFilterTimeType.Custom
}
