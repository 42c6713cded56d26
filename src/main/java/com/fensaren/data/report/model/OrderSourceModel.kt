/*
 * Pairs one source label with its order amount and quantity, all nullable.
 */
package com.fensaren.data.report.model

data class OrderSourceModel (
    val amount : Long?,
    val quantity : Int?,
    val source : String?,
)
