/*
 * Carries checkout amounts as nullable Long values; change_total, pay_total and round_down_total
 * map to camel-case names, while package_fee keeps its JSON name.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

data class FareModel  (
        @SerializedName("change_total")
        val changeTotal: Long? = 0L,
        @SerializedName("pay_total")
        val payTotal: Long? = 0L,
        @SerializedName("round_down_total")
        val roundDownTotal: Long? = 0L,
        val package_fee: Long? = 0L
)
