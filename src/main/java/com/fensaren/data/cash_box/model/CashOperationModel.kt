/*
 * Holds cash-box operation totals and a nullable list of CashRecordList entries.
 */
package com.fensaren.data.cash_box.model

data class CashOperationModel(
    var total: Int = 0,
    var total_pay_in: Long = 0L,
    var total_pay_out: Long = 0L,
    var items: List<CashRecordList>? = null,
)
