/*
 * Nullable report record pairing the top-ranked category statistics with an others bucket and
 * overall totals.
 */
package com.fensaren.data.report.model

data class TopDishCategoryReportModel(
    val currency: String?,
    val others_statistics: OthersStatisticsModel?,
    val sales_amount: Long?,
    val sales_quantity: Int?,
    val topn_statistics: TopCategoryStatisticsModel?
)
