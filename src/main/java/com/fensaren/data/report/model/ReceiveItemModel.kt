/*
 * Data holder for one receipt entry; all six fields are nullable, so callers must handle any of
 * them being absent.
 */
package com.fensaren.data.report.model

data class ReceiveItemModel(
    val amount: Long?,
    val channel: String?,
    val currency: String?,
    val ratio: Double?,
    val refund_amount: Long?,
    val type: String?
)
