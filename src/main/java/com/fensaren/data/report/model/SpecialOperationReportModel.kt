/*
 * Pairs a currency with a list of special-operation report items; either may be null.
 */
package com.fensaren.data.report.model

data class SpecialOperationReportModel(
    val currency: String?,
    val items: List<SpecialOperationReportItemModel>?
)
