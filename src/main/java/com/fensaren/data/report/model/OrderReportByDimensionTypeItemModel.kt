/*
 * One order type's amount, quantities and share; every field is nullable.
 */
package com.fensaren.data.report.model

data class OrderReportByDimensionTypeItemModel(
    val order_amount: Long?,
    val order_quantity: Int?,
    val order_type: String?,
    val ratio: Double?,
    val type: String?,
    val valid_order_quantity: Int?)
