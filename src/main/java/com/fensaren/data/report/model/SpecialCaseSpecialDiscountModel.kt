/*
 * A named discount entry whose fields all have defaults, so it can be built without arguments.
 */
package com.fensaren.data.report.model

data class SpecialCaseSpecialDiscountModel(
    val amount: Long = 0,
    val name:String = "",
    val quantity:Long = 0
)
