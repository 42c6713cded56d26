/*
 * Pairs the in-store and online report models for printing; either one may be null.
 */
package com.fensaren.data.report.model

data class ReportPrintDataModel(
    val in_store_report: InStoreReportModel?,
    val online_report: OnlineReportModel?
)
