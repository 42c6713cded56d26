package com.fensaren.data.report.model

/** A report section's sales: amount (minor units) and quantity, in total and per line. */
data class AmountQuantityReportModel(
    val currency: String?,
    val amount: Long?,
    val quantity: Int?,
    val items: List<AmountQuantityReportItemModel>?,
)

data class AmountQuantityReportItemModel(
    val name: String?,
    val amount: Long?,
    val quantity: Int?,
)
