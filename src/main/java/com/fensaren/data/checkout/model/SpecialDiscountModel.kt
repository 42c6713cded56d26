/*
 * Special discount entry from Gson, with text name, type and value plus Long amounts.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

data class SpecialDiscountModel(
    val name: String,
    val type: String,
    val value: String,
    val amount: Long,
    @SerializedName("tax_discount_amount")
    val taxDiscountAmount: Long,
    @SerializedName("total_amount")
    val totalAmount: Long,
)
