/*
 * Top-N dish group: its item list plus group-level sales amount, quantity and their ratios.
 */
package com.fensaren.data.report.model

data class TopDishStatisticsModel(
    val items: List<TopDishStatisticsItemModel>?,
    val sales_amount: Long?,
    val sales_amount_ratio: Double?,
    val sales_quantity: Int?,
    val sales_quantity_ratio: Double?
)
