/*
 * Carries one product's identity and sales figures with rates; all parameters nullable, none
 * defaulted.
 */
package com.fensaren.data.report.model

data class ProductModel (
    val currency : String?,
    val id : String?,
    val name : String?,
    val sales_amount : Long?,
    val sales_amount_rate : Double?,
    val sales_quantity : Int?,
    val sales_quantity_rate : Double?,
)
