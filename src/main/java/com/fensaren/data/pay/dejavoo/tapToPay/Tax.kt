/*
 * Tax settings mapped by Gson: an enabled flag plus two label and amount pairs, with amounts as
 * strings and missing keys left false or empty.
 */
package com.fensaren.data.pay.dejavoo.tapToPay

import com.google.gson.annotations.SerializedName

data class Tax(
    @SerializedName("is_tax_enabled")
    val isTaxEnabled: Boolean = false,
    @SerializedName("tax1_amount")
    val tax1Amount: String = "",
    @SerializedName("tax1_label")
    val tax1Label: String = "",
    @SerializedName("tax2_amount")
    val tax2Amount: String = "",
    @SerializedName("tax2_label")
    val tax2Label: String = ""
)
