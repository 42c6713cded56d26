/*
 * Tip settings mapped by Gson: an enabled flag and a string amount.
 */
package com.fensaren.data.pay.dejavoo.tapToPay

import com.google.gson.annotations.SerializedName

data class Tip(
    @SerializedName("is_tip_enabled")
    val isTipEnabled: Boolean = false,
    @SerializedName("tip_amount")
    val tipAmount: String = ""
)
