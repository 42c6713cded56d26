/*
 * Holds an order's timestamps, each mapped from a snake_case JSON key.
 */
package com.fensaren.data.delivery.common.model

import com.google.gson.annotations.SerializedName

/**
 * orderAt is the only non-null field. The cancel, pay, ready, pick-up and delivery times are
 * nullable, so any of them may be missing.
 */
data class TimesModel(
    @SerializedName("cancelled_at")
    val cancelledAt: Long?,

    @SerializedName("delivered_at")
    val deliveredAt: Long?,

    @SerializedName("order_at")
    val orderAt: Long,

    @SerializedName("ready_at")
    val readyAt: Long?,

    @SerializedName("paid_at")
    val paidAt: Long?,

    @SerializedName("pick_up_at")
    val pickUpAt: Long?
)
