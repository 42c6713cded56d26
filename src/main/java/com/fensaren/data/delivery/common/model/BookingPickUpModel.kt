/*
 * Holds a booked pickup's start and end times, mapped from snake_case JSON keys.
 */
package com.fensaren.data.delivery.common.model

import com.google.gson.annotations.SerializedName

data class BookingPickUpModel(
    //结束时间
    @SerializedName("end_at")
    val endAt: Long,
    //开始时间
    @SerializedName("start_at")
    val startAt: Long,
)
