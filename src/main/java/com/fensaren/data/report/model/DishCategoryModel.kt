/*
 * Carries one dish category's sales: a Long amount in its currency, an Int quantity, and a Double
 * share of the total for each.
 */
package com.fensaren.data.report.model

data class DishCategoryModel(
    val category_id: String?,
    val currency: String?,
    val name: String?,
    /** 單位: [currency] */
    val sales_amount: Long?,
    /** 銷售總金額佔比 */
    val sales_amount_rate: Double?,
    val sales_quantity: Int?,
    /** 銷售總數量佔比 */
    val sales_quantity_rate: Double?
)
