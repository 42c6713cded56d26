package com.fensaren.data.report.model

/** A dish's sales per attribute (SKU spec) in the dish detail report. */
data class AttributeDetailModel(
    val attribute_name: String?,
    val sales_amount: Long?,
    val sales_quantity: Int?,
)
