package com.fensaren.data.report.model

/** One page of the attendance report: clock-in records of the shops' staff. */
data class AttendanceListModel(
    val total: Int = 0,
    val items: List<AttendanceListItemModel>? = null,
)

/** A staff member's clock-in and clock-out (epoch ms; 0 while still clocked in). */
data class AttendanceListItemModel(
    val user_id: String = "",
    val nickname: String = "",
    val shop_id: String = "",
    val shop_name: String = "",
    val clock_in_time: Long = 0,
    val clock_out_time: Long = 0,
)
