/*
 * Refund amount, channel and percent share; immutable, defaulting to zero or empty.
 */
package com.fensaren.data.change_schedule.model

data class RefundInfo(
    val amount: Long = 0L,
    val channel: String = "",
    val percent: Float = 0F
)
