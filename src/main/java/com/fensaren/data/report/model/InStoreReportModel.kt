/*
 * Gathers each section of an in-store report into one value, every section nullable so any may be
 * absent.
 */
package com.fensaren.data.report.model

data class InStoreReportModel(
    val completed_order_summary: InStoreCompletedOrderSummaryModel?,
    val checkout_report: InStoreCheckoutReportModel?,
    val category_report: AmountQuantityReportModel?,
    val product_report: AmountQuantityReportModel?,
    val sales_summary: SalesSummaryModel?,
    val extra_needing_report: AmountQuantityReportModel?,
    val extra_option_report: AmountQuantityReportModel?,
    val cash_drawer_report: CashDrawerReportModel?,
    val performance_report: AmountQuantityReportModel?,
    val special_case_report: SpecialCaseReportModel?,
    val tax_report: TaxReportModel?
)
