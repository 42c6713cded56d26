/*
 * Same shape as the category report, but topn_statistics holds TopDishStatisticsModel with
 * per-dish items.
 */
package com.fensaren.data.report.model

data class TopDishReportModel(
    val currency: String?,
    val others_statistics: OthersStatisticsModel?,
    val sales_amount: Long?,
    val sales_quantity: Int?,
    val topn_statistics: TopDishStatisticsModel?
)
