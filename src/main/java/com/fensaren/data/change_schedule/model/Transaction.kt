/*
 * Holds read-only checkout and refund counts plus an average income; each SerializedName gives the
 * snake_case JSON key Gson uses for that property, and every value defaults to zero.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

data class Transaction(
    @SerializedName("average_income")
    val averageIncome: Long = 0,
    @SerializedName("checkout_times")
    val checkout_Times: Int = 0,
    @SerializedName("refund_dishes_number")
    val refundDishesNumber: Int = 0,
    @SerializedName("refund_times")
    val refundTimes: Int = 0,
    @SerializedName("sold_dishes_number")
    val soldDishesNumber: Int = 0
)
