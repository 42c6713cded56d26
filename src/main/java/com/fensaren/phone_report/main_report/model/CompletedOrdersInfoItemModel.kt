/*
 * Holds one completed-orders line: a title, an amount and an optional sign.
 */
package com.fensaren.phone_report.main_report.model

data class CompletedOrdersInfoItemModel(
    val title :String,
    val amount: Long,
    val sign:String? = "" //无符号，+  -
)
