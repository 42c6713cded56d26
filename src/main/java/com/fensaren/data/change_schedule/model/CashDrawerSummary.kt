/*
 * Holds one cash-drawer summary that Gson fills from snake_case JSON keys into Long amounts.
 * Because every parameter has a default, any key missing from the JSON stays 0L.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/**
 * The amounts are stored as they arrive. Nothing here converts units or checks how the expected,
 * over and short cash relate.
 */
data class CashDrawerSummary(
    @SerializedName("actual_end_cash")
    val  actualEndCash: Long = 0L,
    @SerializedName("expected_cash")
    val expectedCash: Long = 0L,
    @SerializedName("order_income")
    val orderIncome: Long = 0L,
    @SerializedName("over_cash")
    val overCash: Long = 0L,
    @SerializedName("pay_in")
    val payIn: Long = 0L,
    @SerializedName("pay_out")
    val payOut: Long = 0L,
    @SerializedName("refund_amount")
    val refundAmount: Long = 0L,
    @SerializedName("short_cash")
    val shortCash: Long = 0L,
    @SerializedName("start_cash")
    val startCash: Long = 0L,
)
