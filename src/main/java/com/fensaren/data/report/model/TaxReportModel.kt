package com.fensaren.data.report.model

/**
 * 税务报表数据模型
 */
data class TaxReportModel(
    val amount: Long?,
    val currency: String?,
    val payable_taxes: List<ReportTaxModel>?
)
