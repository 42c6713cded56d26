/*
 * Marks whether a percentage report entry shows a quantity or an amount.
 */
package com.fensaren.phone_report.main_report.model

enum class AmountOrderPercentReportInfoType {
    Quantity,
    Amount,
}
