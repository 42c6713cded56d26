/*
 * Holds sales amount and quantity, each with its ratio; all fields nullable.
 */
package com.fensaren.data.report.model

data class OthersStatisticsModel (
    val sales_amount : Long?,
    val sales_amount_ratio : Double?,
    val sales_quantity : Int?,
    val sales_quantity_ratio : Double?
)
