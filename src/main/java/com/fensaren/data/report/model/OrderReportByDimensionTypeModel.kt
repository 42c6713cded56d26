package com.fensaren.data.report.model

/**
 * Totals and items are all nullable, so callers must handle a missing items list.
 */
data class OrderReportByDimensionTypeModel(
    val currency: String?,
    val items: List<OrderReportByDimensionTypeItemModel>?,
    val total_amount: Long?,
    val total_quantity: Int?,
    val valid_quantity_total: Int?)
