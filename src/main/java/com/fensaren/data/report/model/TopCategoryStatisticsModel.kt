/*
 * Holds the category ranking items with overall sales amount, quantity and their ratios; every
 * field may be null.
 */
package com.fensaren.data.report.model

data class TopCategoryStatisticsModel(
    val items: List<TopCategoryStatisticsItemModel>?,

    val sales_amount: Long?,  // 销售金额

    val sales_amount_ratio: Double?,  // 销售额占比

    val sales_quantity: Int?,  // 销售份数

    val sales_quantity_ratio: Double?  // 销售数量占比
)
