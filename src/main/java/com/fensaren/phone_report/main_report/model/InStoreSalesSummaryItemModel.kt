/*
 * Holds one in-store sales summary row, with flags for a minus or plus sign.
 */
package com.fensaren.phone_report.main_report.model

class InStoreSalesSummaryItemModel (
    val title:String,
    val amount:Long,
    val isNeedMinusSign: Boolean = false,
    val isNeedPlusSign: Boolean = false
)
