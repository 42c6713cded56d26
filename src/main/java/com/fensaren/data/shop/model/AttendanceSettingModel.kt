package com.fensaren.data.shop.model

/** Whether the shop's staff clock in and out, and the shop it is set for. */
data class AttendanceSettingModel(
    val shop_id: String? = null,
    val status: String? = null,
)
