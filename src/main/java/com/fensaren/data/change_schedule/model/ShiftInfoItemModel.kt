package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/** One shift: who ran it, when, and its money and cash drawer summaries. */
data class ShiftInfoItemModel(
    @SerializedName("shift_id")
    val shiftId: String = "",
    @SerializedName("shop_id")
    val shopId: String = "",
    @SerializedName("operator_name")
    val operatorName: String = "",
    @SerializedName("start_time")
    val startTime: Long = 0,
    @SerializedName("end_time")
    val endTime: Long = 0,
    val status: String = "",
    val summary: Summary? = null,
    @SerializedName("cash_drawer_summary")
    val cashDrawerSummary: CashDrawerSummary? = null,
    val transaction: Transaction? = null,
)
