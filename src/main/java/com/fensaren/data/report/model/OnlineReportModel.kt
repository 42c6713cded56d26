/*
 * Groups the online report's sections; each is nullable, so any absent section stays null.
 */
package com.fensaren.data.report.model

data class OnlineReportModel(
    val completed: OnlineCompletedModel?,
    val order_source: List<OrderSourceModel>?,
    val product_report: AmountQuantityReportModel?,
    val checkout_report: InStoreCheckoutReportModel?,
    val tax: TaxReportModel?
)
