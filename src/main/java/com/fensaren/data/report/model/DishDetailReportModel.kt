/*
 * Sales of one SPU in one shop: totals in its currency plus an optional list of per-attribute
 * details.
 */
package com.fensaren.data.report.model

data class DishDetailReportModel(
    val attribute_details: List<AttributeDetailModel>?,
    val currency: String?,
    val shop_id: String?,
    val spu_id: String?,
    val spu_name: String?,
    /** 單位: [currency] */
    val total_sales_amount: Long?,
    val total_sales_quantity: Int?
)
